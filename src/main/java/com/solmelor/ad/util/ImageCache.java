/*
 * Loads ad bitmaps through three levels: a static in-memory map of soft references, then
 * CacheSdcard storage, then an optional network fetch on a new thread. The fetched image is
 * resized to the screen by downLoadBitmap, saved, recycled, and read back from storage into the
 * map, so the call that starts the download returns without it and a later call finds it.
 */
package com.solmelor.ad.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description 图片加载
 * 
 */
@SuppressLint("HandlerLeak")
public class ImageCache {

	/**
	 * Static, so all ImageCache instances share one map; soft references let the collector drop
	 * bitmaps, and a cleared entry falls through to storage.
	 */
	private static Map<String, SoftReference<Bitmap>> bitmapCache;
	private static String TAG = "AsyncLoaderImage";
	Bitmap bitmap;

	/**
	 * 图片加载回调
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String path);
	}

	public ImageCache() {
		if (bitmapCache == null) {
			// 下载线程与调用线程同时读写
			bitmapCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param path
	 * @param height
	 *            :除了图片之外的高度（自适应宽度）
	 * @param netDown
	 *            :设置网络下载图片
	 * @return
	 */
	public Bitmap loadBitmap(final String path, final int height,
			final boolean netDown) {
		if (bitmapCache.containsKey(path)) {// 先读缓存
			SoftReference<Bitmap> softReference = bitmapCache.get(path);
			bitmap = softReference.get(); // 获取图片
			if (bitmap != null) {
				return bitmap;
			}
		}
		
		// 读取sd卡
		bitmap = CacheSdcard.getBitmap(path);
		if (bitmap != null) {
			bitmapCache.put(path, new SoftReference<Bitmap>(bitmap));
			return bitmap;
		}
		if (netDown) {
			// 都没用的话就网络下载
        	
			try {
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						Bitmap mbitmap = downLoadBitmap(path, height);
						if (mbitmap != null) {
							CacheSdcard.saveBitmap(mbitmap, path);
							if (mbitmap != null && !mbitmap.isRecycled()) {
								// The resized bitmap is recycled after saving; the map gets the
								// copy read back from storage through getimage instead.
								mbitmap.recycle();
							}
							Bitmap saved = CacheSdcard.getimage(CacheSdcard.IMAGE_PATH
									+ CacheSdcard.getIMageName(path));
							bitmapCache.put(path,
									new SoftReference<Bitmap>(saved));
						}
					}

				});
				thread.start();
			}catch (OutOfMemoryError e) {
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Null when the network branch ran, since the storage read just before returned null; the
		// downloaded image reaches the map only later.
		return bitmap;
	}

	/**
	 * 从网络下载图片
	 * 
	 * @param path
	 * @param height
	 * @return
	 * 
	 *         下载图片的时候，图片的宽高按屏幕自适应，并在高度上预留40dp，以防止图片挡住关闭按钮
	 */
	public static Bitmap downLoadBitmap(String path, int height) {
		URL url = null;
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			if (bitmap != null) {
				int bmpWidth = bitmap.getWidth();
				int bmpHeight = bitmap.getHeight();
				int newWidth = ScreenAdapterUtil.width;
				int newHeight = ScreenAdapterUtil.height;
				// 根据现在的宽高对比新的宽高来重新设定图片的宽高，使其可以在自适应的情况下完整显示
				if (bmpHeight + height + (int) (40 * ScreenAdapterUtil.density) <= newHeight) {
					newHeight = bmpHeight;
				} else {
					if (bmpHeight + height <= newHeight) {
						newHeight = bmpHeight - (int) (40 * ScreenAdapterUtil.density);
					} else {
						newHeight = newHeight- height - (int) (40 * ScreenAdapterUtil.density);
					}
				}

				// Width only shrinks to the screen width; the two scale factors are set apart, so
				// the aspect ratio changes when only one side is cut.
				if (bmpWidth <= newWidth) {
					newWidth = bmpWidth;
				} else {
					newWidth = ScreenAdapterUtil.width;
				}
				// 设置宽高缩放比例
				float scaleWidth = ((float) newWidth) / bmpWidth;
				float scaleHeight = ((float) newHeight) / bmpHeight;

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
						matrix, false);
			}

		}catch (OutOfMemoryError e) {
			System.gc();
			
		}catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Empties the map shared by every instance; copies in storage stay.
	 */
	public void clearCache() {
		bitmapCache.clear();
	}
}
