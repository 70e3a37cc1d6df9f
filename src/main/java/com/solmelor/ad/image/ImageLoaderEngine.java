/*
 * Posts runnables to a handler bound to the main looper, so they run on the UI thread in posting
 * order.
 */
package com.solmelor.ad.image;

import android.os.Handler;
import android.os.Looper;

/**
 * 把加载结果投递到主线程
 */
public class ImageLoaderEngine {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public void post(Runnable task) {
		mHandler.post(task);
	}
}
