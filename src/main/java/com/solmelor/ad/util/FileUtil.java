/*
 * Deletes stale images from CacheSdcard.IMAGE_PATH on a new background thread.
 */
package com.solmelor.ad.util;

import java.io.File;

public class FileUtil {

	// 在后台线程中删除缓存目录里超过 time 秒未修改的图片
	public static void deleteImage(final long time) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				File file = new File(CacheSdcard.IMAGE_PATH);
				if (file == null || !file.isDirectory()) {
					return;
				}
				File[] flielist = file.listFiles();
				for (int i = 0; i < flielist.length; i++) {

					File f = flielist[i];
					if (f == null || !f.isFile()) {
						continue;
					}
					long t = f.lastModified();
					// time is in seconds, e.g. 3600 deletes files last modified more than
					// 3,600,000 ms ago; entries that are not files are skipped.
					if ((System.currentTimeMillis() - t) > time * 1000) {
						f.delete();
					}
				}
			}
		});
		thread.start();
	}
}
