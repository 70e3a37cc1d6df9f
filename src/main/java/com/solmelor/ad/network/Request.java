/*
 * Describes one HTTP request for an HttpWorker: the URL, optional headers and form parameters, the
 * method and a listener. Subclasses turn response bytes into a typed Response.
 */
package com.solmelor.ad.network;

import java.io.File;
import java.util.Map;

/**
 * 一次 HTTP 请求：mMethod 为 1 时 GET，为 2 时以表单 POST mParams
 */
public abstract class Request<T> {
	public static final int GET = 1;
	public static final int POST = 2;

	private final String url;
	public Map<String, String> mHeaders;
	public Map<String, String> mParams;
	public File mFile;
	/**
	 * Defaults to GET; set it to POST after construction to have HurlWorker send mParams as a form
	 * body.
	 */
	public int mMethod = GET;
	public ResponseListener mResponseListener;

	public Request(String url, Map<String, String> headers,
			Map<String, String> params, ResponseListener<?> listener) {
		this.url = url;
		this.mHeaders = headers;
		this.mParams = params;
		this.mResponseListener = listener;
	}

	public String getUrl() {
		return url;
	}

	public abstract void parseResponseWithListenerType(byte[] responseData);

	public abstract Response parseResponse(byte[] data);
}
