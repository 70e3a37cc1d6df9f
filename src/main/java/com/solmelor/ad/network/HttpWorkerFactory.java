package com.solmelor.ad.network;

public final class HttpWorkerFactory {
	
	public static HttpWorker createHttpWorker() {
		return new HurlWorker();
	}

	public static HttpWorker createRewriterHttpWorker(HurlWorker.UrlRewriter rewriter) {
		return new HurlWorker(rewriter);
	}

}
