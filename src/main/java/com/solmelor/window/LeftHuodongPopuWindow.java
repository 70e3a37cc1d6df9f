/*
 * Shows a full-screen WebView panel on top of the host activity's content. The panel loads a page
 * URL built from a stored base string plus query data from the API object, and it animates in and
 * out. Public calls such as display, close, refresh, goBack and loadurl are turned into Messages,
 * and the shared handler does the WebView work. close starts an out-animation whose end callback
 * runs release, which detaches the views and resets the static flags. show, close and the handler
 * need the views that only the four-argument constructor creates through initView.
 */
package com.solmelor.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solmelor.base.BOWebView;
import com.solmelor.base.JSONParseLayout;
import com.solmelor.base.PopupWindowBase;
import com.solmelor.client.Client;
import com.solmelor.common.AnimationExecuter;
import com.solmelor.data.BoyaaAPI;
import com.solmelor.data.StaticParameter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;
import org.json.JSONStringer;

public class LeftHuodongPopuWindow extends PopupWindowBase {

	/**
	 * Host activity: the panel is added to its content, and toasts, dialogs and download intents
	 * use it.
	 */
	private Activity context;
	/**
	 * Base URL text that loading() extends with "&" and the API query; it is also passed to
	 * openOutside when deciding where a link opens.
	 */
	private String huodongInfo;
	/**
	 * Id of the last loaded page; loading() compares it to the new id and clears cache and history
	 * when they differ, so it must not be null.
	 */
	private String mid;
	private LayoutInflater inflater;
	private LinearLayout _huodongLayout = null;
	private BOWebView helpWebView = null;
	/**
	 * Set to null after its first dismissal, so later navigations skip every null-guarded show and
	 * dismiss.
	 */
	private BoyaaProgressDialog proDialog = null;
	/**
	 * Set by loading() so the next finished page drops the back history that built up before it.
	 */
	private boolean needToClearHistory = false;
	/**
	 * True while an in or out animation runs; close refuses to start while it is set.
	 */
	private boolean isAniming = false;
	private LinearLayout linear;
	/**
	 * Start time in ms of the current load, with 0 meaning no load is in progress;
	 * onProgressChanged uses it for the slow-network toast.
	 */
	private Long webview_loading_time;

	/**
	 * What-codes for the handler; each public command method posts one of them.
	 */
	public static final int HUODONG_CLOSE = 0;
	public static final int HUODONG_WEBVIEW_REFRESH = 1;
	public static final int HUODONG_CALL_JS = 2;
	public static final int HUODONG_GOBACK = 3;
	public static final int HUODONG_DISPLAY = 4;

	/**
	 * Builds no views, so show, close and the handler would find null fields after this
	 * constructor alone.
	 */
	public LeftHuodongPopuWindow(Activity context) {
		super();
		this.context = context;
	}

	public LeftHuodongPopuWindow(Activity context, String huodongInfo,
			String mid,
			HashMap<String, HashMap<String, Integer>> huodong_hashmap) {
		super();
		this.context = context;
		this.huodongInfo = huodongInfo;
		this.mid = mid;
		initView();

		// The progress dialog is created after initView; it is first shown by loading() or a link
		// click.
		proDialog = new BoyaaProgressDialog(context, huodong_hashmap);
	}

	@Override
	protected void initView() {
		webview_loading_time = System.currentTimeMillis();
		_huodongLayout = new LinearLayout(context);
		helpWebView = new BOWebView(context);
		// setLayerType is looked up reflectively and only applied when present
		Method setLayerTypeMethod;
		try {
			// Looked up by reflection; if the method or call fails, the exception is printed and
			// the view keeps its default layer type.
			setLayerTypeMethod = helpWebView.getClass().getMethod("setLayerType", int.class,Paint.class);
		
			if (setLayerTypeMethod != null) {
				setLayerTypeMethod.invoke(helpWebView, WebView.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	
		
		// The cache is cleared under LOAD_NO_CACHE, and the mode is then set to prefer cached
		// copies; loading() switches it to LOAD_DEFAULT when the id changes.
		helpWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		helpWebView.clearCache(true);
		helpWebView.clearView();
		helpWebView.clearHistory();
		helpWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		WebSettings webSettings = helpWebView.getSettings();
		webSettings.setLoadWithOverviewMode(true);


		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		helpWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		helpWebView.setBackgroundColor(Color.TRANSPARENT);

		webSettings.setDefaultTextEncodingName("utf-8");

		helpWebView.requestFocus();

		helpWebView.setDownloadListener(new WebViewDownLoadListener());
		helpWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("huodong", url);

				if (url.startsWith("boyaa-client-api:")) {
					close(StaticParameter.huodong_anim_out);
					startGame(url);
				} else if (!StaticParameter.openOutside(view, url, huodongInfo, StaticParameter.huodongUrl)) {
					if(null != proDialog){
						proDialog.show();
					}
					helpWebView.clearHistory();
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Resets the timer and drops the dialog, so only the first load ever shows it.
				webview_loading_time = 0L;
				if(null != proDialog){
					proDialog.dismiss();
					proDialog = null;
				}
				if(needToClearHistory){
					needToClearHistory = false;
					helpWebView.clearHistory();
				}
				super.onPageFinished(view, url);
			}
		});
		helpWebView.setWebChromeClient(new WebChromeClient() {

			
			@Override
			@Deprecated
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				if (message.contains("clientSdk")) {
					Log.i("监测到特定规则",message);
					try {
						JSONObject obj = new JSONObject(message);
						JSONObject temp_obj = obj.getJSONObject("clientSdk");
						new Client((Activity)StaticParameter._context).goTo(temp_obj.toString());
					} catch (Exception e) {
					}
				}
				super.onConsoleMessage(message, lineNumber, sourceID);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (webview_loading_time == 0L && newProgress!=100) {
					webview_loading_time = System.currentTimeMillis();
				}
				if(newProgress==100){
					webview_loading_time = 0L;
					return;
				}else if((System.currentTimeMillis() - webview_loading_time) >StaticParameter.Timeout){
					webview_loading_time = System.currentTimeMillis();
					Toast.makeText(context,
							StaticParameter.network_bad_toast, Toast.LENGTH_SHORT)
							.show();
				}
				super.onProgressChanged(view, newProgress);
			}
			
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, final JsPromptResult result) {

				try {
					final JSONObject obj = new JSONObject(defaultValue);
					final AlertDialog dialog = new AlertDialog.Builder(context)
							.create();
					BoyaaInputDialog.Builder builder = new BoyaaInputDialog.Builder(
							context, obj);
					builder.setPositiveButton("确定");
					builder.setNegativeButton("取消");
					builder.setCallback(new BoyaaInputDialog.InputDialog() {

						@Override
						public void CallBack(String results) {
							try {
								JSONStringer json_string = new JSONStringer();
								json_string
										.object()
										.key("return_content")
										.value(results)
										.key("return_name")
										.value(obj.getString("return_name"))
										.endObject();
								// escaped so the JSON stays inside the single-quoted JS argument
								String escaped = json_string.toString()
										.replace("\\", "\\\\")
										.replace("'", "\\'");
								loadurl(obj.getString("return_method"),
										escaped);
								result.confirm(results);
								dialog.cancel();
							} catch (Exception e) {
								e.printStackTrace();
								result.cancel();
								dialog.cancel();
							}
						}

						@Override
						public void CancelBack() {
							result.confirm();
							dialog.cancel();
						}

					});
					// The input view is placed inside the plain AlertDialog, and the callbacks
					// cancel that dialog when they finish.
					dialog.setView(builder.create());
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					result.cancel();
				}
				return true;
			}
		});
		// The JS bridge is registered only when a bridge name is configured.
		if (StaticParameter.WebFuncList != null) {
			helpWebView.addJavascriptInterface(new Client(context,
					helpWebView), StaticParameter.WebFuncList);
		}
		helpWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back on key-down steps back through the WebView history; once no history is
				// left, it closes the panel instead. Key-up and other keys fall through.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& helpWebView.canGoBack()) {
						webview_loading_time = 0L;
						helpWebView.goBack();
						return true;
					}else if((keyCode == KeyEvent.KEYCODE_BACK)
							&& !helpWebView.canGoBack()){
						close(StaticParameter.huodong_anim_out);
						return true;
					}
				}
				return false;
			}
		});

		// Focusable in touch mode so the layout can take focus when touched.
		this._huodongLayout.setFocusableInTouchMode(true);

		ViewGroup.LayoutParams fill_parent = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		linear = new LinearLayout(context);
		linear.setLayoutParams(fill_parent);

		_huodongLayout.setLayoutParams(params);
		// Background choice: a nonzero resource id wins, then a drawable cached under "huodongbg",
		// then the one from JSONParseLayout after an instance is created.
		if (StaticParameter.huodonglayoutbg != 0) {
			_huodongLayout
					.setBackgroundResource(StaticParameter.huodonglayoutbg);
		} else {

			Drawable db = null;
			if (StaticParameter.bitmap_hash.containsKey("huodongbg")) {
				db = StaticParameter.bitmap_hash.get("huodongbg");
			} else {
				new JSONParseLayout(context);
				db = JSONParseLayout.getHuodongLayoutBG();
			}
			_huodongLayout.setBackgroundDrawable(db);
		}

		helpWebView.setLayoutParams(fill_parent);

		_huodongLayout.addView(helpWebView);

		linear.addView(_huodongLayout);

		linear.setVisibility(View.VISIBLE);
		// Shared static params, created once and reused by every panel.
		if(StaticParameter.layoutparams==null){
			StaticParameter.layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		}
		// Added as an extra content view, so it sits over the activity's own layout until release
		// removes it.
		context.addContentView(linear,StaticParameter.layoutparams);
	}

	/**
	 * Starts cookie syncing for the given context and removes session cookies from the shared
	 * CookieManager.
	 */
	public static void synCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
	}

	/**
	 * Hands a download URL to an ACTION_VIEW intent, so another app opens it instead of the
	 * WebView.
	 */
	private class WebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Log.d("mahjong", "活动是否需要下载，下载的地址 ： " + url);
			Log.d("mahjong", "活动是否需要下载，下载的大小 ： " + contentLength);
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	}

	/**
	 * jump is the text between "jump=" and the next "&"; jump_param is everything after
	 * "jump_param=". Example: "x?jump=5&jump_param=a&b" gives "5" and "a&b". Because the checks
	 * use > 0, a match at index 0 is ignored.
	 */
	private void startGame(String url) {
		int index_jump = url.indexOf("jump=");
		int index_jump_param = url.indexOf("jump_param=");
		String jump = "";
		String param = "";
		if (index_jump > 0) {
			jump = url.substring(index_jump + 5,
					(url.indexOf("&", index_jump) > 0 ? url.indexOf("&", index_jump) : url.length()));
		}
		if (index_jump_param > 0) {
			param = url.substring(index_jump_param + 11, url.length());
		}
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("jump", jump);
		map.put("jump_param", param);
	}

	@Override
	public void show(final String api, final String mid) {
		_huodongLayout.setVisibility(View.VISIBLE);
		helpWebView.clearView();
		isAniming = true;
		AnimationExecuter.execute(context, StaticParameter.huodong_anim_in,
				_huodongLayout, new AnimationExecuter.AnimSimpleListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						isAniming = false;
						loading(api, mid);
					}
				});
	}

	/**
	 * Does nothing when the decor view is null. A new id switches the cache to LOAD_DEFAULT and is
	 * stored. The URL is the base text, "&", the API URL and the serialized data, plus
	 * "&fullscreen=true" in fullscreen mode.
	 */
	private void loading(final String api, final String mid) {
		if (context.getWindow().getDecorView() != null) {
			if(null != proDialog){
				proDialog.show();
			}
			if (!this.mid.equals(mid)) {
				helpWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				helpWebView.clearCache(true);
				helpWebView.clearHistory();
				this.mid = mid;
			}
			_huodongLayout.setVisibility(View.VISIBLE);
			helpWebView.clearCache(true);
			helpWebView.clearHistory();
			helpWebView.clearView();
			needToClearHistory = true;
			BoyaaAPI.BoyaaData data = BoyaaAPI.getInstance(
					StaticParameter._context).getBoyaaData(
					StaticParameter._context);
			String url = huodongInfo + "&" + data.getAPIUrl()
					+ data.getSerializeUrl();
			if (StaticParameter.isfullscreen) {
				url = url + "&fullscreen=true";
			}
			helpWebView.loadUrl(url);
			// Static flags read elsewhere; release resets both.
			StaticParameter.isLeftHuodongWindow = true;
			StaticParameter.has_show_huodong = true;
			Log.i("耗费时长",System.currentTimeMillis()-StaticParameter.need_time+"ms");
		}

	}

	/**
	 * Builds its URL from getHuodongUrl with no "&" between the parts, unlike loading(), and
	 * leaves the load to the handler.
	 */
	public void display() {
		Log.i("活动sdk","调用display方法");
		BoyaaAPI.BoyaaData data = BoyaaAPI.getInstance(
				StaticParameter._context).getBoyaaData(
				StaticParameter._context);
		String url = data.getHuodongUrl() + data.getAPIUrl()
				+ data.getSerializeUrl();
		Log.i("display网址", url);
		Message message = new Message();
		message.what = HUODONG_DISPLAY;
		message.obj = url;
		handler.sendMessage(message);
	}

	@Override
	public boolean close(int anim_out) {
		if (_huodongLayout.getVisibility() == View.GONE || isAniming) {
			return false;
		} else {
			if(null != proDialog){
				proDialog.dismiss();
				proDialog = null;
			}
			isAniming = true;
			Message msg = new Message();
			msg.what = HUODONG_CLOSE;
			msg.arg1 = anim_out;
			handler.sendMessage(msg);
				return true;
		}
	}

	/**
	 * new Handler() binds to the caller's Looper, so the caller must be on a looper thread; the
	 * reload itself happens two posts later.
	 */
	public void refresh() {
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = HUODONG_WEBVIEW_REFRESH;
				handler.sendMessage(message);
			}
		});
	}

	@SuppressLint("NewApi")
	private void release() {
		this._huodongLayout.clearAnimation();
		this._huodongLayout.setVisibility(View.GONE);
		linear.removeAllViews();
		linear.setBackgroundDrawable(null);
		ViewGroup vg = (ViewGroup) linear.getParent();
		vg.removeView(linear);
		PopupwindowManager.release();
		if(null != proDialog){
			proDialog.dismiss();
			proDialog = null;
		}
		if (StaticParameter.close != null) {
			StaticParameter.close.close();
		}
		StaticParameter.isLeftHuodongWindow = false;
		StaticParameter.has_show_huodong = false;
	}

	public WebView getHelpWebView() {
		return helpWebView;
	}

	/**
	 * Goes back only when history exists, clearing the cache and resetting the timer first.
	 */
	public void goBack() {
		Message message = new Message();
		message.what = HUODONG_GOBACK;
		handler.sendMessage(message);
	}

	/**
	 * objs is placed inside single quotes without escaping, so callers must escape backslashes and
	 * quotes first, as onJsPrompt does.
	 */
	public void loadurl(String method, String objs) {
		Message message = new Message();
		message.what = HUODONG_CALL_JS;
		message.obj = "javascript:" + method + "('" + objs + "')";
		handler.sendMessage(message);
	}

	/**
	 * Bound to the thread that builds this object; every WebView call goes through here.
	 * Exceptions are printed so a failing case does not propagate.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case HUODONG_CLOSE:
					AnimationExecuter.execute(context, msg.arg1, _huodongLayout,
							new AnimAdapterCallback());
					break;

				case HUODONG_WEBVIEW_REFRESH:
					try {
						helpWebView.reload();
						Toast.makeText(context, StaticParameter.refresh_webview_toast,Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case HUODONG_CALL_JS:
					helpWebView.loadUrl(msg.obj.toString());
					break;
				case HUODONG_GOBACK:
					if (helpWebView.canGoBack()) {
						webview_loading_time = 0L;
						helpWebView.clearCache(true);
						helpWebView.goBack();
					}
					break;
					
				case HUODONG_DISPLAY:
					helpWebView.loadUrl(msg.obj.toString());
					break;

				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private class AnimAdapterCallback extends
			AnimationExecuter.AnimSimpleListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			isAniming = false;
			release();
		}
	}
}
