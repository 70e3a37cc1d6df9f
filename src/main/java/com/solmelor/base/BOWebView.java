/*
 * A WebView that can take focus, even in touch mode, so key events such as Back reach it.
 */
package com.solmelor.base;

import android.content.Context;
import android.webkit.WebView;

/**
 * 活动窗口使用的 WebView，可获得焦点以接收返回键
 */
public class BOWebView extends WebView {

	public BOWebView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
}
