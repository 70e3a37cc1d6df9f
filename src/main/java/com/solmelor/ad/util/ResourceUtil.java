/*
 * Scales design-sized values to the current screen and loads images from the app's assets.
 */
package com.solmelor.ad.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.InputStream;

/**
 * 按屏幕适配尺寸、读取 assets 图片
 */
public class ResourceUtil {
	/** 设计稿屏幕：横屏 1280x720 */
	private static final float DESIGN_LONG = 1280f;
	private static final float DESIGN_SHORT = 720f;

	/**
	 * 设计稿到屏幕的缩放比：按 1280x720 的设计屏幕缩放，且保证 designWidth x designHeight 的内容完整落在屏幕内
	 */
	public static float getRealScale(int designHeight, int designWidth, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		// The long and short screen sides are matched to 1280 and 720, so orientation does not
		// matter; a 1920x1080 screen gives min(1.5, 1.5) = 1.5.
		float scale = Math.min(Math.max(w, h) / DESIGN_LONG, Math.min(w, h) / DESIGN_SHORT);
		// Then capped so the design box fits. For example, WbViewSlidLinlayout's 480-wide,
		// 720-high box on 1920x1080 gives min(1.5, 1920/480 = 4, 1080/720 = 1.5) = 1.5.
		scale = Math.min(scale, w / (float) designWidth);
		return Math.min(scale, h / (float) designHeight);
	}

	public static int getRealSize(float scale, int size) {
		// Truncates toward zero, so scale 1.5 and size 61 give 91.
		return (int) (scale * size);
	}

	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		// Any failure, including a missing asset, returns null; decodeStream may also return null
		// for bad data.
		try (InputStream is = context.getAssets().open(fileName)) {
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			return null;
		}
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		// Uses system resources, so the drawable's density is the system's rather than the app's.
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}
}
