/*
 * Receives JSON commands from ad web pages through a JavaScript interface and carries them out on
 * the main thread. goTo parses the text and posts execute to the main looper, because JavaScript
 * interface calls arrive on a background thread. execute routes on the method field to an HTTP
 * request, an app download, the gold listener, the reward dialog or the current ad dialog held by
 * AdWindowsManager. HTTP answers come back through respond, which queues them as a message on that
 * dialog's handler.
 */
package com.solmelor.client;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.solmelor.ad.datamanager.AdDataManagement;
import com.solmelor.ad.datamanager.AdWindowsManager;
import com.solmelor.ad.entity.AdEntity;
import com.solmelor.ad.network.ResponseListener;
import com.solmelor.ad.network.ResponseResult;
import com.solmelor.ad.network.request.ServerRequest;
import com.solmelor.ad.util.DownAppUtil;
import com.solmelor.data.StaticParameter;
import com.solmelor.window.BoyaaAdDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告网页调用客户端的接口，命令见 README（{"method": ...}）
 */
public class AdSdkClient {
	private final Context mContext;
	/**
	 * Bound to the main looper so that posted commands can touch views and dialogs.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public AdSdkClient(Context context, WebView webView) {
		mContext = context;
	}

	@JavascriptInterface
	public void goTo(String json) {
		final JSONObject obj;
		try {
			obj = new JSONObject(json);
		} catch (JSONException e) {
			// Text that is not valid JSON is dropped without any answer to the page.
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A missing method field becomes an empty string, which matches no branch in
				// execute.
				execute(obj.optString("method"), obj);
			}
		});
	}

	private void execute(String method, JSONObject obj) {
		AdWindowsManager windows = AdWindowsManager.getInstance();
		BoyaaAdDialog dialog = windows.dialog;
		if (method.equals("http")) {
			request(obj);
		} else if (method.equals("download")) {
			AdEntity ad = findAd(obj.optString("name"));
			if (ad != null) {
				DownAppUtil.startDown(ad, mContext, true);
			}
		} else if (method.equals("gold")) {
			if (windows.getmGoldListener() != null) {
				windows.getmGoldListener().getGoldState(obj.optInt("type"), obj.optString("data"));
			}
		} else if (method.equals("closeReward")) {
			Dialog reward = windows.rewardDia;
			if (reward != null) {
				reward.cancel();
			}
		} else if (dialog == null) {
			// With no ad dialog open, the commands below are ignored; the four commands above work
			// without one.
			return;
		} else if (method.equals("initData")) {
			// initData is answered later, through the dialog's own handler, rather than by a
			// direct call.
			dialog.handler.sendEmptyMessage(BoyaaAdDialog.respondInitData);
		} else if (method.equals("refresh")) {
			dialog.refresh();
		} else if (method.equals("goBack")) {
			dialog.goBack();
		} else if (method.equals("close")) {
			dialog.close(StaticParameter.huodong_anim_out);
		}
	}

	/** 请求 url（参数 params），应答交给活动弹窗页面的 respondHttpRuslt(callback, 应答) */
	private void request(JSONObject obj) {
		// Every value under params is copied unchanged into the map passed to ServerRequest; a
		// missing params object sends an empty map.
		final String callback = obj.optString("callback");
		HashMap<String, Object> params = new HashMap<String, Object>();
		JSONObject values = obj.optJSONObject("params");
		if (values != null) {
			Iterator<String> keys = values.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				params.put(key, values.opt(key));
			}
		}
		ServerRequest.jsToAndroidHttpInterface(mContext, obj.optString("url"), params,
				new ResponseListener<ResponseResult>() {
					@Override
					public void onSuccess(ResponseResult result) {
						respond(callback, new String(result.result));
					}

					@Override
					public void onError(ResponseResult result) {
						// Errors still answer the page under the same callback name, with an empty
						// string as the answer.
						respond(callback, "");
					}
				});
	}

	private void respond(String callback, String answer) {
		// The dialog is read again here because it may have closed while the request was running;
		// with no dialog, the answer is dropped.
		BoyaaAdDialog dialog = AdWindowsManager.getInstance().dialog;
		if (dialog != null) {
			HashMap<String, Object> hash = new HashMap<String, Object>();
			hash.put("method", callback);
			hash.put("respondResunt", answer);
			Message message = dialog.handler.obtainMessage(BoyaaAdDialog.respondHttpRuslt, hash);
			dialog.handler.sendMessage(message);
		}
	}

	/**
	 * Searches the wall list plus the interstitial entity, skipping null entries, and returns the
	 * first ad whose name equals the given one, or null if none does.
	 */
	private static AdEntity findAd(String name) {
		List<AdEntity> ads = AdDataManagement.getInstance().getWallList();
		ads.add(AdDataManagement.getInstance().getmInterstitialAdEntity());
		for (AdEntity ad : ads) {
			if (ad != null && name.equals(ad.getName())) {
				return ad;
			}
		}
		return null;
	}
}
