/*
 * Caches images as PNG files on external storage. Each file is named by the md5 of its URL, so the
 * same URL always maps to the same file.
 */
package com.solmelor.ad.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * SD 卡图片缓存：文件名为图片地址的 md5，目录 IMAGE_PATH 以分隔符结尾
 */
public class CacheSdcard {
	public static String IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "solmelor_ad" + File.separator + "image" + File.separator;

	static {
		// Runs once when the class loads; if the directory cannot be created, later saves fail and
		// are only logged.
		new File(IMAGE_PATH).mkdirs();
	}

	public static String getIMageName(String url) {
		return EncryptionUtil.md5(url);
	}

	public static Bitmap getBitmap(String url) {
		File file = new File(IMAGE_PATH + getIMageName(url));
		// A missing file returns null instead of throwing; decodeFile also returns null for
		// unreadable data.
		return file.isFile() ? getimage(file.getAbsolutePath()) : null;
	}

	public static Bitmap getimage(String file) {
		return BitmapFactory.decodeFile(file);
	}

	public static void saveBitmap(Bitmap bitmap, String url) {
		// The quality of 100 has no effect on lossless PNG, and the stream closes even if compress
		// fails.
		try (FileOutputStream out = new FileOutputStream(IMAGE_PATH + getIMageName(url))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
