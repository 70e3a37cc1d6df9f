package com.solmelor.ad.network;

import java.io.IOException;

import org.apache.http.HttpResponse;

public interface HttpWorker {
	public HttpResponse doHttpRquest(Request<?> request)
			throws IOException;
}
