/*
 * Funnels network work through one shared ServerRequestEngine: doServerConnect pairs a
 * JsonAuthRequest with the shared HttpWorker in a ServerRequestImpl and submits it, and
 * doNewThread submits any Runnable. Both call init first, so the engine and worker exist before
 * any submit without a separate setup call.
 */
package com.solmelor.ad.network.request;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solmelor.ad.image.ImageLoader;
import com.solmelor.ad.network.HttpWorker;
import com.solmelor.ad.network.HttpWorkerFactory;
import com.solmelor.ad.network.JsonAuthRequest;

public class ServerRequester {
	/**
	 * volatile so that the double-checked lock in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile ServerRequester instance;
	
	/**
	 * Static, so every caller shares one engine and one worker; init creates each only while it is
	 * still null.
	 */
	private static ServerRequestEngine mServerRequestEngine;
	private static HttpWorker mHttpWorker;
	
	public static ServerRequester getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ServerRequester();
				}
			}
		}
		return instance;
	}
	
	public static void init() {
		if (mServerRequestEngine == null) {
			mServerRequestEngine = new ServerRequestEngine();
		}
		if (mHttpWorker == null) {
			mHttpWorker = HttpWorkerFactory.createHttpWorker();
		}
	}

	public void doServerConnect(
			JsonAuthRequest request) {
		init();
		ServerRequestImpl impl = new ServerRequestImpl(mHttpWorker, request);
		mServerRequestEngine.submit(impl);
	}
	
	public void doNewThread(Runnable run) {
		init();
		mServerRequestEngine.submit(run);
	}
	
	public interface ServerRequestListener {
		void onSuccess(String url, ImageView imageView, Bitmap bitmap);
		void onError(Error error);
	}
}
