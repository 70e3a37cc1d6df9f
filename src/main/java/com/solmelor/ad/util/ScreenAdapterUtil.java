/*
 * Caches screen width, height and density in statics, which stay 0 until init is called.
 */
package com.solmelor.ad.util;

import android.util.DisplayMetrics;

import com.solmelor.data.StaticParameter;

/**
 * 屏幕尺寸，init 时记录（同时填入 StaticParameter 的 screen_width 与 screen_height）
 */
public class ScreenAdapterUtil {
	public static int width;
	public static int height;
	public static float density;

	public static void init(DisplayMetrics dm) {
		// The values reflect the orientation at the time init runs and are not refreshed on
		// rotation.
		width = dm.widthPixels;
		height = dm.heightPixels;
		density = dm.density;
		StaticParameter.screen_width = width;
		StaticParameter.screen_height = height;
	}
}
