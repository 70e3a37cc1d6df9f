/*
 * Builds a popup that hosts a WebView on top of the host activity's content and drives it through
 * a message handler. The constructor calls initView, which builds the whole view tree and attaches
 * it to the activity. show then loads huodongInfo with API query text appended and sets the shared
 * StaticParameter flags, and close clears them again. The page talks back through console
 * messages, JS prompts and a registered JavaScript interface. Refresh, go-back, JS calls and
 * teardown are all sent as messages to the handler field, which does the WebView work on the
 * thread that created it.
 */
package com.solmelor.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solmelor.base.BOWebView;
import com.solmelor.base.JSONParseLayout;
import com.solmelor.base.PopupWindowBase;
import com.solmelor.client.Client;
import com.solmelor.data.BoyaaAPI;
import com.solmelor.data.StaticParameter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Needed because initView turns on JavaScript for the hosted page.
 */
@SuppressLint("SetJavaScriptEnabled")
/**
 * 基于相关话题窗口的活动窗口
 */
public class LeftRelatedHuodongPopuWindow extends PopupWindowBase{

	private Activity context;
	/**
	 * Assigned only after initView returns, so it is still null during view setup; every use
	 * checks for null first.
	 */
	private BoyaaProgressDialog proDialog=null;
	private String huodongInfo;
	private WebView helpWebView=null;
	private RelativeLayout _huodongLayout=null;
	/**
	 * Message codes read by handler; each public action sends one of these instead of touching the
	 * WebView directly.
	 */
	public static final int HUODONG_WEBVIEW_REFRESH = 1;
	public static final int HUODONG_CALL_JS=2;
	public static final int HUODONG_GOBACK=3;
	public static final int HUODONG_CLOSE=4;
	/**
	 * Start time in milliseconds of the current load, or 0 when idle; onProgressChanged uses it to
	 * limit the slow-network toast to once per Timeout.
	 */
	private Long webview_loading_time;          //记录WebView载入页面的开始时间，载入完成后置0
	/**
	 * When true, the next finished page clears the WebView history once, and the flag is reset.
	 */
	private boolean needToClearHistory=false;   //标记客户端是否需要清除WebView访问历史
	/**
	 * Outermost container added to the activity; HUODONG_CLOSE removes it from its parent.
	 */
	private RelativeLayout relative;
	private String userid;
	private RelativeLayout top_relative;
	/**
	 * initView runs before proDialog exists, so the dialog only becomes usable once construction
	 * finishes.
	 */
	public  LeftRelatedHuodongPopuWindow(Activity context,String huodongInfo,String userid,HashMap<String, HashMap<String, Integer>> huodong_hashmap)
	{
		super();
		this.context=context;
		this.huodongInfo=huodongInfo;
		this.userid=userid;
		initView();
		this.proDialog=new BoyaaProgressDialog(context, huodong_hashmap);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView()
	{
		 // Gives the first progress callback a start time to measure against before any page has
		 // loaded.
		 webview_loading_time=System.currentTimeMillis();
		_huodongLayout = new RelativeLayout(context);
		helpWebView = new BOWebView(context);

		// 通过反射设置软件渲染层
		try {
			// setLayerType(int, Paint) is looked up by reflection and given a software layer; if
			// the lookup or call fails, the stack trace is printed and the default layer is kept.
			Method method = helpWebView.getClass().getMethod("setLayerType",
					new Class[] { int.class, Paint.class });
			if (method != null)
				method.invoke(helpWebView, View.LAYER_TYPE_SOFTWARE, null);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		// The cache is cleared while no-cache mode is active, and the mode is then switched so
		// later loads may reuse cached data.
		helpWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 清除WebView缓存记录
		helpWebView.clearCache(true);
		helpWebView.clearView();
		helpWebView.clearHistory();
		helpWebView.getSettings().setCacheMode(
				WebSettings.LOAD_CACHE_ELSE_NETWORK);
		WebSettings webSettings = helpWebView.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);// 支持js
		helpWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		helpWebView.setBackgroundColor(Color.TRANSPARENT);
		helpWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setDefaultTextEncodingName("utf-8");
		helpWebView.requestFocus();
		helpWebView.setDownloadListener(new WebViewDownLoadListener());
		helpWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("huodong",url);
				// URLs that openOutside handles are left to it; all others load in this same
				// WebView with the progress dialog shown.
				if (StaticParameter.openOutside(view, url, huodongInfo))
					return true;
				if (proDialog != null)
					proDialog.show();
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (proDialog != null)
					proDialog.dismiss();
				if(needToClearHistory){
					needToClearHistory=false;
					helpWebView.clearHistory();
				}
				super.onPageFinished(view, url);
			}
		});
		helpWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			@Deprecated
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				// A page sends commands by logging JSON; for example {"clientSdk":{...}} passes
				// the inner object's text to Client.goTo, and messages that fail to parse are
				// dropped by the empty catch.
				if (message.contains("clientSdk")) {
					JSONObject obj;
					try {
						obj = new JSONObject(message);
						JSONObject temp_obj = obj.getJSONObject("clientSdk");
						new com.solmelor.client.Client(
								(Activity) StaticParameter._context).goTo(temp_obj
								.toString());
					} catch (Exception e) {
					}
				}
				super.onConsoleMessage(message, lineNumber, sourceID);
			}
			public void onProgressChanged(WebView view, int newProgress) {
				// Example with a Timeout of 5000: progress 10 at t=1000 sets the clock to 1000;
				// progress 60 at t=7000 exceeds it by 6000, shows the toast and resets the clock
				// to 7000; progress 100 sets it back to 0.
				if (webview_loading_time == 0 && newProgress != 100)
					webview_loading_time = System.currentTimeMillis();
				if (newProgress == 100) {
					webview_loading_time = 0L;
					return;
				} else {
					if ((System.currentTimeMillis() - webview_loading_time) > StaticParameter.Timeout) {
						webview_loading_time = System.currentTimeMillis();
						Toast.makeText(context,
								StaticParameter.network_bad_toast,
								Toast.LENGTH_SHORT).show();
					}
				}
				super.onProgressChanged(view, newProgress);
			}
			// 开始HTML的onprompt跳转交互
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, final JsPromptResult result) {
				JSONObject obj;
				try {
					// defaultValue must be JSON that configures the input dialog and holds
					// return_name and return_method; bad JSON cancels the prompt. Returning true
					// always stops the default prompt box from showing.
					obj = new JSONObject(defaultValue);
					// An empty dialog shell that hosts the builder's view; every callback path
					// cancels it.
					final AlertDialog dialog = new AlertDialog.Builder(context)
							.create();
					BoyaaInputDialog.Builder builder = new BoyaaInputDialog.Builder(
							context, obj);
					builder.setPositiveButton("确定");
					builder.setNegativeButton("取消");
					builder.setCallback(new BoyaaInputDialog.InputDialog() {

						public void CallBack(String results) {
							try {

								// OK sends {"return_content":text,"return_name":...} to the page
								// method named by return_method, then confirms the prompt with the
								// typed text.
								JSONStringer json_string = new JSONStringer();
								json_string.object().key("return_content")
										.value(results).key("return_name")
										.value(obj.getString("return_name"))
										.endObject();
								loadurl(obj.getString("return_method"),
										json_string.toString());
								result.confirm(results);
								dialog.cancel();
							} catch (Exception e) {
								e.printStackTrace();
								result.cancel();
								dialog.cancel();
							}
						}

						public void CancelBack() {
							// Cancel still confirms the prompt, but with no value, so the page's
							// prompt call returns.
							result.confirm();
							dialog.cancel();
						}
					});
					dialog.setView(builder.create());
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					result.cancel();
				}
				return true;
			}

		});
		// Client is exposed to page scripts under the WebFuncList name, and only when that name is
		// set.
		if (StaticParameter.WebFuncList != null)
			helpWebView.addJavascriptInterface(new Client(context,helpWebView),
					StaticParameter.WebFuncList);
		helpWebView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled. Back walks the WebView history, resetting the load
				// clock and clearing the cache; with no history left it closes the popup instead.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// public static final int KEYCODE_BACK = 4;
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& helpWebView.canGoBack()) {
						webview_loading_time = 0L;
						helpWebView.clearCache(true);
						helpWebView.goBack();
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_BACK
							&& !helpWebView.canGoBack()) {
						close(StaticParameter.huodong_anim_out);
						return true;
					}
				}
				return false;
			}
		});
		_huodongLayout.setFocusableInTouchMode(true);
		// 活动是显示在屏幕宽度9/10，高度为8/10的区域内
		int width = StaticParameter.screen_width / 10 * 9;
		int height = StaticParameter.screen_height / 10 * 8;
		relative = new RelativeLayout(context);
		// 右上角关闭按钮
		Button cancel = new Button(context);
		// The close button is 30px by default, 80px for widths in (860,1280] and 120px for widths
		// in (1280,1920]. A left margin of width minus button_width puts it at the popup's right
		// edge.
		int button_width = 30;
		int button_height = 30;
		RelativeLayout.LayoutParams button_params = new RelativeLayout.LayoutParams(button_width,
				button_height);
		button_params.setMargins(width - button_width, 0, 0, 0);
		if (StaticParameter.screen_width <= 1280
				&& StaticParameter.screen_width > 860) {
			button_width = 80;
			button_height = 80;
			button_params = new RelativeLayout.LayoutParams(button_width,
					button_height);
			button_params.setMargins(width - button_width, 0, 0, 0);
		} else if (StaticParameter.screen_width <= 1920
				&& StaticParameter.screen_width > 1280) {
			button_width = 120;
			button_height = 120;
			button_params = new RelativeLayout.LayoutParams(button_width,
					button_height);
			button_params.setMargins(width - button_width, 0, 0, 0);
		}
		cancel.setLayoutParams(button_params);
		Drawable drawable;
		if (StaticParameter.bitmap_hash.containsKey("cancelbutton")) {
			drawable = StaticParameter.bitmap_hash.get("cancelbutton");
		} else {
			JSONParseLayout temp_json = new JSONParseLayout(context);
			drawable = temp_json.getCancelButton();
		}
		cancel.setBackgroundDrawable(drawable);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close(StaticParameter.huodong_anim_out);
			}
		});
		// 活动视图区
		
		RelativeLayout.LayoutParams huodongLayout_params;
		// At 1280 wide, the content area is 1152-40=1112 wide, with margins of 8 on the left and 6
		// on the top (80/10, 80/12).
		huodongLayout_params = new RelativeLayout.LayoutParams(width
				- (button_width / 2), RelativeLayout.LayoutParams.MATCH_PARENT);
		huodongLayout_params.setMargins(button_width / 10, button_height / 12, 0,
				1);
		_huodongLayout.setLayoutParams(huodongLayout_params);
		
		RelativeLayout sub_relative=new RelativeLayout(context);
		RelativeLayout.LayoutParams sub_params=new RelativeLayout.LayoutParams(width
				- (button_width / 3), height);
		sub_params.setMargins(0, button_height / 3, 0, 0);
		sub_relative.setLayoutParams(sub_params);
		Drawable drawable_bg;
		if (StaticParameter.bitmap_hash.containsKey("subhuodongbg")) {
			drawable_bg = StaticParameter.bitmap_hash.get("subhuodongbg");
		} else {
			JSONParseLayout temp_json = new JSONParseLayout(context);
			drawable_bg = temp_json.getSubHuodongLayoutBG();
		}
		sub_relative.setBackgroundDrawable(drawable_bg);
		// For appids 1000, 9300 and 9605, the WebView matches sub_relative's size and a top
		// overlay layer is added above it. Other appids reuse huodongLayout_params, so they share
		// the content area's margins.
		if(StaticParameter.appid.equalsIgnoreCase("1000") || StaticParameter.appid.equalsIgnoreCase("9300") || StaticParameter.appid.equalsIgnoreCase("9605")){
			RelativeLayout.LayoutParams temp_params=new RelativeLayout.LayoutParams(width
					- (button_width / 3), height);
			helpWebView.setLayoutParams(temp_params);
		}else{
			helpWebView.setLayoutParams(huodongLayout_params);
		}
		
		_huodongLayout.addView(helpWebView);
		sub_relative.addView(_huodongLayout);
		if(StaticParameter.appid.equalsIgnoreCase("1000") || StaticParameter.appid.equalsIgnoreCase("9300") || StaticParameter.appid.equalsIgnoreCase("9605")){
			top_relative=new RelativeLayout(context);
			RelativeLayout.LayoutParams temp_params=new RelativeLayout.LayoutParams(width
					- (button_width / 3), height);
			top_relative.setLayoutParams(temp_params);
			Drawable drawable_top;
			if (StaticParameter.bitmap_hash.containsKey("huodongtop")) {
				drawable_top = StaticParameter.bitmap_hash.get("huodongtop");
			} else {
				JSONParseLayout temp_json = new JSONParseLayout(context);
				drawable_top = temp_json.getHuodongLayoutTop();
			}
			top_relative.setBackgroundDrawable(drawable_top);
			top_relative.setVisibility(RelativeLayout.VISIBLE);
			sub_relative.addView(top_relative);
		}
		relative.addView(sub_relative);
		relative.addView(cancel);
		relative.setVisibility(View.VISIBLE);
		// The extra button_height leaves room for the button above the panel, which is offset down
		// by a third of a button. At 1280x720 the margins are 64 on the left and (720-576)/3=48 on
		// the top.
		FrameLayout.LayoutParams relative_params = new FrameLayout.LayoutParams(
				width,
				height
						+ button_height);
		relative_params.setMargins(
				(StaticParameter.screen_width - width) / 2,
				(StaticParameter.screen_height - height) / 3, 0, 0);
		// Placed over the existing activity content instead of replacing it.
		context.addContentView(relative, relative_params);
	}
	
	@Override
	public void show(String api,String _mid)
	{
		this._huodongLayout.setVisibility(View.VISIBLE);
		if(proDialog!=null)
			proDialog.show();
		BoyaaAPI.BoyaaData data=BoyaaAPI.getInstance(StaticParameter._context).getBoyaaData(StaticParameter._context);
		// huodongInfo must already carry a query string, since the API parameters are joined to it
		// with "&".
		helpWebView.loadUrl(huodongInfo+"&"+data.getAPIUrl()+data.getSerializeUrl());
		StaticParameter.isLeftRelatedHuodongWindow=true;
		StaticParameter.has_show_huodong=true;
		
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean close(int anim_out)
	{
		// After teardown has hidden the layout, later calls return false and send nothing.
		// Teardown itself is deferred to the handler.
		if(this._huodongLayout.getVisibility()==View.GONE)
			return false;
		Message message=new Message();
		message.what=HUODONG_CLOSE;
		handler.sendMessage(message);
		if (StaticParameter.single_close != null) {
			StaticParameter.single_close.close();
		}
		StaticParameter.isLeftRelatedHuodongWindow=false;
		StaticParameter.has_show_huodong=false;
		return true;
	}
	
	/*
	 * 刷新当前的webview
	 */
	public void refresh()
	{
		// The Handler binds to the calling thread's Looper, and the refresh runs one message hop
		// after the posted runnable.
		Handler mHandler=new Handler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Message message=new Message();
				message.what=HUODONG_WEBVIEW_REFRESH;
				handler.sendMessage(message);
			}
		});
	}
	public WebView getHelpWebView() {
		return helpWebView;
	}
	
	/**
	 * Goes back like the Back key, but never closes the popup when there is no history.
	 */
	public void goBack() {
			Message message = new Message();
			message.what = HUODONG_GOBACK;
			handler.sendMessage(message);
	}
	
	/**
	 * 第一个参数为HTMLJS方法名，第2个为返回数据
	 */
	public void loadurl(String method, String url) {
		Message message = new Message();
		message.what = HUODONG_CALL_JS;
		// 转义反斜杠和单引号，避免破坏JS字符串字面量
		String escaped = url == null ? null : url.replace("\\", "\\\\").replace("'", "\\'");
		message.obj = "javascript:" + method + "('" + escaped + "')";
		handler.sendMessage(message);
	}
	
	private class WebViewDownLoadListener implements DownloadListener {
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not saved here; the URL is handed to any activity that can view it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	}
	
	/*
	 * handler调用webview加载需要的信息
	 */
	public Handler handler = new Handler() {
		// The field initializer runs before the constructor body, so the handler binds to the
		// constructing thread's Looper. All WebView changes from the public methods therefore run
		// on that thread.
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case HUODONG_WEBVIEW_REFRESH:
					try {
						helpWebView.reload();
						Toast.makeText(context,
								StaticParameter.refresh_webview_toast,
								Toast.LENGTH_SHORT).show();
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
				case HUODONG_CLOSE:
					// If relative has no parent, the cast view is null and the outer catch skips
					// the remaining steps, so the dialog stays up and the layout is not hidden.
					relative.removeAllViews();
					relative.setBackgroundDrawable(null);
					relative.setVisibility(View.GONE);
					ViewGroup vg = (ViewGroup) relative.getParent();
					vg.removeView(relative);
					PopupwindowManager.release();

					if (proDialog != null)
						proDialog.dismiss();

					// GONE is the marker close() checks to tell that the popup is already torn
					// down.
					_huodongLayout.setVisibility(View.GONE);
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
}
