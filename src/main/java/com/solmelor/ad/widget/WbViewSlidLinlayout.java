/*
 * Builds the side-bar activity panel: a horizontal row holding a close image that cancels the
 * given dialog and a JavaScript-enabled WebView that loads the activity URL. Sizes come from a
 * 480x720 design box scaled by ResourceUtil.getRealScale. The web view's height is the full screen
 * height recorded by ScreenAdapterUtil, so that must be initialized first or the height is 0.
 */
package com.solmelor.ad.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solmelor.ad.util.ResourceUtil;
import com.solmelor.ad.util.ScreenAdapterUtil;
import com.solmelor.client.AdSdkClient;
import com.solmelor.data.StaticParameter;

/**
 * 右侧滑出的活动栏：左边是关闭按钮，右边是加载活动页面的 WebView
 */
public class WbViewSlidLinlayout {
	private Context mContext;

	public WbViewSlidLinlayout(Context context) {
		mContext = context;
	}

	public View getView(final String url, final Dialog dialog) {
		// The argument order is height then width: 720 high, 480 wide.
		float scale = ResourceUtil.getRealScale(720, 480, mContext);
		LinearLayout panel = new LinearLayout(mContext);
		panel.setOrientation(LinearLayout.HORIZONTAL);
		panel.setGravity(Gravity.CENTER_VERTICAL);

		ImageView close = new ImageView(mContext);
		// At scale 1.5 this gives a 91 px square close button.
		int closeSize = ResourceUtil.getRealSize(scale, 61);
		close.setLayoutParams(new LinearLayout.LayoutParams(closeSize, closeSize));
		close.setImageBitmap(ResourceUtil.getImageFromAssetsFile(mContext, "image/poster_close.png"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		CusWebView web = new CusWebView(mContext);
		// The width scales from 480 design pixels, for example 720 px at scale 1.5, while the
		// height is the unscaled screen height.
		web.setLayoutParams(new LinearLayout.LayoutParams(ResourceUtil.getRealSize(scale, 480),
				ScreenAdapterUtil.height));
		web.setBackgroundColor(Color.WHITE);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				// Each navigation is decided by StaticParameter.openOutside, which is also given
				// the panel's original url.
				return StaticParameter.openOutside(view, link, url);
			}
		});
		// Page scripts can call AdSdkClient methods under the JavaScript name held in
		// StaticParameter.WebFuncList.
		web.addJavascriptInterface(new AdSdkClient(mContext, web), StaticParameter.WebFuncList);
		web.loadUrl(url);

		// The close button is added first so it sits to the left of the web view.
		panel.addView(close);
		panel.addView(web);
		return panel;
	}
}
