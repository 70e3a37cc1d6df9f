/*
 * Dialog that hosts the activity WebView and turns the Back key into steps through page history or
 * the closing of the registered HUODONG window. The WebView is attached afterwards through
 * setWebView, and setValue seeds the time of the last Back press. Keys other than Back get the
 * default handling.
 */
package com.solmelor.window;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.solmelor.base.PopupWindowBase;
import com.solmelor.data.StaticParameter;

/**
 * 承载活动 WebView 的全屏对话框（appid 9802）；返回键与活动窗口的规则相同：页面能后退则后退，
 * 否则两秒内再按一次（或 is_close_huodong 时直接）关闭活动窗口
 */
public class BoyaaWebViewDialog extends Dialog {
	private final Activity context;
	private WebView webView;
	/**
	 * Time in milliseconds of the last Back press that showed the reminder toast.
	 */
	private long keyTime;

	public BoyaaWebViewDialog(Activity context) {
		super(context);
		this.context = context;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public void setValue(Long webviewLoadingTime, long keyTime) {
		this.keyTime = keyTime;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else if (!StaticParameter.is_close_huodong && System.currentTimeMillis() - keyTime > 2000) {
			keyTime = System.currentTimeMillis();
			Toast.makeText(context, StaticParameter.close_webview_toast, Toast.LENGTH_SHORT).show();
		} else {
			// Closing goes through the manager, so nothing happens unless the registered window is
			// a HuodongPopuWindow.
			PopupWindowBase window = PopupwindowManager.getInstance().getPopupWindow(PopupwindowManager.HUODONG);
			if (window != null) {
				window.close(StaticParameter.huodong_anim_out);
			}
		}
		// Back is consumed here and never passed on to the default dialog handling.
		return true;
	}
}
