/*
 * Loads images from URLs into views. The ImageView overload first checks an LRU memory cache. On a
 * miss it runs loadBitmap on a three-thread pool, which downloads and decodes under a per-URL
 * lock, caches the result, and posts the outcome to the main thread through ImageLoaderEngine. The
 * GIF overload hands a GifLoadingEntity to GifLoadTask on the same pool, with a listener that
 * plays the downloaded file. The cache, worker and pool of this singleton are created lazily by
 * initDefault, which every load calls first.
 */
package com.solmelor.ad.image;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.solmelor.ad.network.Error;
import com.solmelor.ad.network.HttpWorker;
import com.solmelor.ad.network.HttpWorkerFactory;
import com.solmelor.ad.network.Response;
import com.solmelor.ad.widget.BoyaaGifImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * 网络图片加载：内存缓存 + 后台下载，结果在主线程设置到 ImageView；GIF 交给 GifLoadTask 下载到 SD 卡后播放
 */
public class ImageLoader {

	public interface ImageLoadListener {
		public void onSuccess(String uri, ImageView imageView, Bitmap bitmap);

		public void onError(Error error);
	}

	public interface GifLoadListener {
		public void onSuccess(String uri, BoyaaGifImageView imageView, String path, int imageType);

		public void onError(Error error);
	}

	/**
	 * volatile, so the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private static volatile ImageLoader instance;

	private LruCache<String, Bitmap> mMemoryCache;
	private ImageLoaderEngine mEngine;
	private HttpWorker mHttpWorker;
	private ExecutorService mExecutor;
	/**
	 * Holds one lock per URL and entries are never removed, so concurrent loads of the same URL
	 * wait and then hit the cache instead of downloading twice.
	 */
	private final Map<String, ReentrantLock> mLocks = new HashMap<String, ReentrantLock>();

	/**
	 * The default success handler just sets the bitmap; errors are ignored, so a failed load
	 * leaves the view as it was.
	 */
	private final ImageLoadListener mDisplayListener = new ImageLoadListener() {
		@Override
		public void onSuccess(String uri, ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}

		@Override
		public void onError(Error error) {
		}
	};

	private final GifLoadListener mGifDisplayListener = new GifLoadListener() {
		@Override
		public void onSuccess(String uri, BoyaaGifImageView imageView, String path, int imageType) {
			imageView.setMovieFile(path);
		}

		@Override
		public void onError(Error error) {
		}
	};

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	/** 默认配置：内存缓存取可用内存的 1/8 */
	public void initDefault() {
		// Idempotent: once the cache exists, the engine, worker and pool are assumed to exist too.
		if (mMemoryCache != null) {
			return;
		}
		// Capacity is in KB to match sizeOf; for example, a 256 MB heap limit gives
		// 268435456/1024/8 = 32768 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Size in whole KB; for example, a 100x100 ARGB_8888 bitmap of 40000 bytes counts
				// as 39.
				return bitmap.getByteCount() / 1024;
			}
		};
		mEngine = new ImageLoaderEngine();
		mHttpWorker = HttpWorkerFactory.createHttpWorker();
		mExecutor = Executors.newFixedThreadPool(3);
	}

	public void clearMemoryCache() {
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}
	}

	public void load(String url, ImageView imageView) {
		// A null or empty URL, or a missing view, is ignored without any callback.
		if (url == null || url.equals("") || imageView == null) {
			return;
		}
		initDefault();
		// A cache hit is applied at once on the calling thread, which must be the UI thread for
		// setImageBitmap.
		Bitmap cached = mMemoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// The URL doubles as the cache key.
		final ImageLoadingEntity entity = new ImageLoadingEntity(url, new ImageViewWrapper(imageView),
				mDisplayListener, url, getLock(url), ImageLoadingEntity.IMAGE_TYPE_DEFAULT);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread, where the blocking network I/O happens.
				final Bitmap bitmap = loadBitmap(entity);
				// Delivery goes through the main-looper handler, so listeners touch views on the
				// UI thread.
				mEngine.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							entity.listener.onSuccess(entity.uri, entity.imageWrapper.imageView, bitmap);
						} else {
							// Code 4 covers every failure: a non-200 status, an I/O error or a
							// failed decode.
							entity.listener.onError(new Error(4));
						}
					}
				});
			}
		});
	}

	public void load(String url, BoyaaGifImageView imageView, int placeholder, int imageType) {
		if (url == null || url.equals("") || imageView == null) {
			return;
		}
		initDefault();
		// Unlike the bitmap path, there is no memory-cache check here; GifLoadTask does all the
		// fetching.
		GifLoadingEntity entity = new GifLoadingEntity(url, imageView, mGifDisplayListener,
				getLock(url), imageType);
		mExecutor.execute(new GifLoadTask(entity, mGifDisplayListener, mEngine, mHttpWorker));
	}

	private Bitmap loadBitmap(ImageLoadingEntity entity) {
		// The lock is taken before the cache re-check, so a second thread for the same URL waits
		// for the first download and then finds the bitmap cached.
		entity.mLock.lock();
		try {
			Bitmap bitmap = mMemoryCache.get(entity.cacheKey);
			if (bitmap != null) {
				return bitmap;
			}
			BitmapRequest request = new BitmapRequest(entity.uri);
			HttpResponse response = mHttpWorker.doHttpRquest(request);
			// Any status other than 200 counts as failure, and its body is not read.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			InputStream in = response.getEntity().getContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// The whole body is buffered in memory before decoding.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			Response<Bitmap> parsed = request.parseResponse(out.toByteArray());
			// Only successful decodes are cached, so a null result lets the next load retry.
			if (parsed.result != null) {
				mMemoryCache.put(entity.cacheKey, parsed.result);
			}
			return parsed.result;
		} catch (Exception e) {
			return null;
		} finally {
			// Released on every path, including early returns and exceptions.
			entity.mLock.unlock();
		}
	}

	/**
	 * synchronized because mLocks is a plain HashMap shared by all calling threads.
	 */
	private synchronized ReentrantLock getLock(String url) {
		ReentrantLock lock = mLocks.get(url);
		if (lock == null) {
			lock = new ReentrantLock();
			mLocks.put(url, lock);
		}
		return lock;
	}
}
