/*
 * Holds process-wide settings and state for the activity windows and ad pages as public static
 * fields, and offers reachability checks and a host test for links. The check helpers open a
 * connection to the chosen address on a new thread. They report the outcome on the main thread, so
 * callbacks may touch the UI.
 */
package com.solmelor.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solmelor.ad.network.request.RequestConfig;
import com.solmelor.base.BoyaaCallBack;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 活动窗口与广告网页的设置，游戏可以修改；每项都有可用的默认值
 */
public class StaticParameter {

	/** 窗口关闭时通知游戏，由游戏传入 */
	public interface CloseListener {
		public void close();
	}

	public static Context _context;
	public static String appid = "";
	/** 活动页地址，后面直接拼接 BoyaaData 的参数，如 "http://host/huodong?" */
	public static String huodongUrl = "";
	public static String related_url = "";
	public static String related_act = "";
	/** 页面里 JavaScript 接口的名字 */
	public static String WebFuncList = "clientSdk";

	public static String network_bad_toast = "网络不给力，请稍后再试";
	public static String refresh_webview_toast = "正在刷新";
	public static String close_webview_toast = "再按一次返回键关闭";

	public static HashMap<String, Drawable> bitmap_hash = new HashMap<String, Drawable>();
	public static ViewGroup.LayoutParams layoutparams;
	public static CloseListener close;
	public static CloseListener single_close;

	// AnimationExecuter 的动画编号，-1 不播放
	public static int huodong_anim_in = 1;
	public static int huodong_anim_out = 2;
	public static int loading_dialog_show_anim = 7;
	// 资源 id，0 使用默认图片
	public static int huodonglayoutbg = 0;
	public static int loading_button_bg = 0;
	public static int loading_dialog_bg = 0;
	public static int loading_dialog_show = 0;

	/**
	 * The defaults equal the 1280x720 design size, so JSONParseLayout scales by 1 until real
	 * screen dimensions are stored here.
	 */
	public static int screen_width = 1280;
	public static int screen_height = 720;
	/** 页面加载超过此毫秒数提示网络不佳 */
	public static long Timeout = 10000;
	/** 开始打开活动的时间，用于记录耗时 */
	public static long need_time = 0;
	public static float default_textsize = 12f;

	public static boolean has_show_huodong = false;
	public static boolean isHuodongWindow = false;
	public static boolean isLeftHuodongWindow = false;
	public static boolean isLeftRelatedHuodongWindow = false;
	public static boolean isShowHuodong = false;
	public static boolean isShowInputDialog = false;
	public static boolean is_close_huodong = false;
	public static boolean is_show_loading_cancel = true;
	public static boolean isfullscreen = false;

	/** 检测活动服务器能否访问 */
	public static void AutoNetWorkCheck(BoyaaCallBack callBack) {
		// Falls back to related_url when no activity page address is set. If both are empty, the
		// URL constructor throws and the callback gets false.
		check(huodongUrl.equals("") ? related_url : huodongUrl, callBack);
	}

	/** 检测广告服务器能否访问，以区分活动服务器故障与网络断开 */
	public static void AutoNetWorkCheck2(BoyaaCallBack callBack) {
		check(RequestConfig.SERVER_BASE, callBack);
	}

	/** url 的主机是某个 homes 的主机时为 true */
	public static boolean isHome(String url, String... homes) {
		String host = Uri.parse(url).getHost();
		for (String home : homes) {
			if (host != null && home != null && host.equalsIgnoreCase(Uri.parse(home).getHost())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 链接不在任何一个 homes 的站点时，交给浏览器打开并返回 true：网页接口只留给 SDK 载入的页面所在的站点
	 */
	public static boolean openOutside(WebView view, String url, String... homes) {
		if (isHome(url, homes)) {
			return false;
		}
		// A failure to start the intent, such as no app to handle the link, is swallowed, and true
		// is still returned.
		try {
			// FLAG_ACTIVITY_NEW_TASK is needed when the view's context is not an Activity.
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (Exception e) {
		}
		return true;
	}

	private static void check(final String address, final BoyaaCallBack callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		// The network call runs off the main thread, and the result is posted back to the main
		// looper captured above.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean reached = false;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					// Any HTTP status counts as reached, even 404 or 500. A reply that is not
					// valid HTTP gives -1, and a connect or read taking over 5 seconds throws;
					// both count as unreached.
					reached = connection.getResponseCode() > 0;
					connection.disconnect();
				} catch (Exception e) {
					reached = false;
				}
				final boolean result = reached;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.execute(result);
					}
				});
			}
		}).start();
	}
}
