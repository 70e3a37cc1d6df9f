/*
 * JavaScript interface through which activity window pages close, step back in or reload the
 * window that is currently open. goTo takes the method field and posts the action to the main
 * looper. There, the registered PopupWindowBase is looked up and called. The constructors keep
 * nothing, since the window is always found through PopupwindowManager.
 */
package com.solmelor.client;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.solmelor.base.PopupWindowBase;
import com.solmelor.data.StaticParameter;
import com.solmelor.window.PopupwindowManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动窗口页面调用客户端的接口：{"method": "close" | "goBack" | "refresh"}，作用于当前打开的活动窗口
 */
public class Client {

	public Client(Activity activity) {
	}

	public Client(Activity activity, WebView webView) {
	}

	@JavascriptInterface
	public void goTo(String json) {
		final String method;
		try {
			// Input that is not JSON, or that has no method string, is ignored.
			method = new JSONObject(json).getString("method");
		} catch (JSONException e) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				PopupWindowBase window = null;
				// Tries ids 11 through 14 in turn and stops at the first one that matches the kind
				// of the single registered window.
				for (int id = PopupwindowManager.HUODONG; window == null && id <= PopupwindowManager.LEFT_HUODONG; id++) {
					window = PopupwindowManager.getInstance().getPopupWindow(id);
				}
				if (window == null) {
					return;
				}
				if (method.equals("close")) {
					window.close(StaticParameter.huodong_anim_out);
				} else if (method.equals("goBack")) {
					window.goBack();
				} else if (method.equals("refresh")) {
					window.refresh();
				}
			}
		});
	}
}
