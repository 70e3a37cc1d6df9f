/*
 * Keeps at most one floating ball view in a system overlay window and tracks whether it is shown.
 * Creation and removal act on the same static view. The overlay window type needs the
 * draw-over-other-apps permission.
 */
package com.solmelor.ad.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 管理悬浮球的添加与移除
 */
public class MyWindowManager {
	/** 游戏是否要显示悬浮球 */
	public static boolean isShow = false;
	public static long lastTouchFloatViewTime;

	private static FloatWindowSmallView smallWindow;

	public static void createSmallWindow(Context context) {
		// A second create call is ignored while the view exists.
		if (smallWindow != null) {
			return;
		}
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		smallWindow = new FloatWindowSmallView(context);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// TYPE_PHONE puts the view above other apps, and addView fails without overlay permission.
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		// NOT_TOUCH_MODAL passes touches outside the ball to the windows below, and NOT_FOCUSABLE
		// leaves key input with the app.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// LEFT|TOP gravity makes x and y offsets from the top-left corner of the screen.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.x = FloatWindowSmallView.x;
		params.y = FloatWindowSmallView.y;
		// The view receives the same params instance that is added with it.
		smallWindow.setParams(params);
		windowManager.addView(smallWindow, params);
	}

	public static void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(smallWindow);
			// Cleared so isWindowShowing returns false and a later create builds a new view.
			smallWindow = null;
		}
	}

	public static boolean isWindowShowing() {
		return smallWindow != null;
	}
}
