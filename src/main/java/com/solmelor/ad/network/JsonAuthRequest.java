package com.solmelor.ad.network;

import java.io.File;
import java.util.Map;

public class JsonAuthRequest<T> extends Request {
	private String mUrl;
	private Class<?> mClz;
	private boolean errorFlag = false;

	public JsonAuthRequest(String url, Map<String, String> headers,
			 ResponseListener<?> listener) {
		super(url, headers, null, listener);
		this.mUrl = url;
		this.mMethod = GET;
	}

	public JsonAuthRequest(String url, ResponseListener<?> listener) {
		super(url, null, null, listener);
		this.mUrl = url;
		this.mMethod = GET;
	}

	public JsonAuthRequest(String url, ResponseListener<?> listener,
			Map<String, String> postParams,File f) {
		super(url, null, postParams, listener);
		this.mParams = postParams;
		this.mUrl = url;
		this.mMethod = POST;
		this.mFile=f;
	}
	
	public JsonAuthRequest(String url, ResponseListener<?> listener,
			Map<String, String> postParams) {
		super(url, null, postParams, listener);
		this.mParams = postParams;
		this.mUrl = url;
		this.mMethod = POST;
	}

	@Override
	public void parseResponseWithListenerType(byte[] responseData) {
	}

	public boolean isErrorFlag() {
		return errorFlag;
	}

	public void setErrorFlag(boolean errorFlag) {
		this.errorFlag = errorFlag;
	}

	@Override
	public Response parseResponse(byte[] data) {
		return null;
	}

}
