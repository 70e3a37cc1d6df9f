/*
 * A WebView that takes focus in both key and touch modes so the page can receive key input.
 */
package com.solmelor.ad.widget;

import android.content.Context;
import android.webkit.WebView;

/**
 * 广告弹窗使用的 WebView，可获得焦点以接收按键
 */
public class CusWebView extends WebView {

	public CusWebView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
}
