/*
 * Builds a full-screen overlay holding a WebView that loads an activity page, sizes it by _size
 * from the stored screen dimensions, adds a close button and, for some appids, a top banner, and
 * attaches it to the Activity from the constructor. Page links, console messages, JS prompts and
 * keys are routed to game jumps, Client calls, input dialogs or JS callbacks. Outside requests
 * (refresh, goBack, loadurl, close) never touch the WebView directly; each posts a what-code to
 * the shared handler, so they run on the handler's thread in the order sent. close() posts
 * HUODONG_CLOSE, which detaches the views and hides _huodongLayout, after which further close()
 * calls return false.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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
import java.util.TreeMap;

import org.json.JSONObject;
import org.json.JSONStringer;

public class SubHuodongPopuWindow extends PopupWindowBase
{
	private RelativeLayout _huodongLayout = null;
	private String huodongInfo;
	private String mid;
	private Activity context;
	private WebView helpWebView = null;
	private boolean needToClearHistory = false;
	
	private RelativeLayout relative;
	private FrameLayout fullscreen;
	private BoyaaProgressDialog proDialog = null;
	private RelativeLayout top_relative;
	private int _size;
	/**
	 * Start time of the current load in milliseconds; 0 means no load is being timed, and
	 * onProgressChanged uses that to restart the clock.
	 */
	private Long webview_loading_time;
	
	/**
	 * What-codes for handler; each public action posts one of these instead of changing the
	 * WebView itself.
	 */
	public static final int HUODONG_WEBVIEW_REFRESH = 1;
	public static final int HUODONG_CALL_JS = 2;
	public static final int HUODONG_GOBACK = 3;
	public static final int HUODONG_CLOSE = 4;
	
	
	/**
	 * initView runs first and already attaches the overlay to the Activity; proDialog is created
	 * afterwards, which is why every callback null-checks it.
	 */
	public SubHuodongPopuWindow(Activity context, String huodongInfo, String mid, int size, HashMap<String, HashMap<String, Integer>> subhuodong_hashmap)
	{
		this.context = context;
		this.huodongInfo = huodongInfo;
		this.mid = mid;
		_size = size;
		initView();
		proDialog = new BoyaaProgressDialog(context,subhuodong_hashmap);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView()
	{
		// Seeds the load timer so the first progress callback measures from the moment the view is
		// created.
		webview_loading_time = System.currentTimeMillis();
		
		_huodongLayout = new RelativeLayout(context);
		
		this.helpWebView = new BOWebView(context);
		try {
			// Looked up by reflection so the software layer is requested only where the method
			// exists; a missing method only prints the trace and the view keeps its default layer.
			Method setLayerTypeMethod = this.helpWebView.getClass().getMethod("setLayerType", int.class,Paint.class);
			if (setLayerTypeMethod != null) {
				setLayerTypeMethod.invoke(this.helpWebView, View.LAYER_TYPE_SOFTWARE,null);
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
		
		// Turning cache use off while clearing, then switching to cache-else-network, wipes the
		// old cache once here while later loads may still reuse what they cache.
		helpWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		helpWebView.clearCache(true);
		helpWebView.clearView();
        helpWebView.clearHistory();
        helpWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		
		WebSettings settings = this.helpWebView.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		helpWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		helpWebView.setBackgroundColor(Color.TRANSPARENT);
		// This second scrollbar style call overrides the one above, so inside-overlay is the style
		// that applies.
		helpWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		settings.setDefaultTextEncodingName("utf-8"); 
		helpWebView.requestFocus();
		
		helpWebView.setDownloadListener(new WebViewDownLoadListener()); 
		
		helpWebView.setWebViewClient(new WebViewClient()
		{

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.i("huodong",url);
				// Client-api links close the overlay and go to startGame instead of loading; every
				// other URL is also consumed here, either opened outside by
				// StaticParameter.openOutside or loaded in this view with the progress dialog
				// shown until onPageFinished.
				if(url.startsWith("boyaa-client-api:"))
				{
					close(StaticParameter.huodong_anim_out);
					startGame(url);
					return true;
				}
				else if(StaticParameter.openOutside(view, url, StaticParameter.related_url))
				{
					return true;
				}
				else
				{
					if(proDialog != null)
					{
						proDialog.show();
					}
					view.loadUrl(url);
					return true;
				}
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				if(proDialog != null)
				{
					proDialog.dismiss();
				}
				
				// When the flag is set, history is cleared only after the page has finished, then
				// the flag is reset so this happens once.
				if(needToClearHistory)
				{
					needToClearHistory = false;
					helpWebView.clearHistory();
				}
				super.onPageFinished(view, url);
			}});
		
			helpWebView.setWebChromeClient(new WebChromeClient()
			{
				@Override
				@Deprecated
				public void onConsoleMessage(String message, int lineNumber,
						String sourceID) {
					// A console message containing clientSdk is parsed as JSON such as
					// {"clientSdk":{...}}; the inner object goes to Client.goTo as a string, and
					// any parse error is silently ignored.
					if(message.contains("clientSdk"))
					{
							JSONObject obj;
							try {
								obj = new JSONObject(message);
								JSONObject temp_obj = obj.getJSONObject("clientSdk");
								Client client_obj = new Client((Activity)StaticParameter._context);
								client_obj.goTo(temp_obj.toString());
							} catch (Exception e) {
							}	
					}
					super.onConsoleMessage(message, lineNumber, sourceID);
				}

				@Override
				public void onProgressChanged(WebView view, int newProgress)
				{
					// A start of 0 means the previous load finished, so a new start is stamped; at
					// 100 the timer resets and the callback returns early; otherwise, once more
					// than StaticParameter.Timeout ms have passed, a network toast shows and the
					// clock restarts, so a stalled load toasts at most once per Timeout.
					if ((webview_loading_time == 0)&&(newProgress!=100)) {
						webview_loading_time = System.currentTimeMillis();
					}
					if (newProgress == 100) {
						webview_loading_time = 0L;
						return;
					}
					if ((newProgress != 100)&&((System.currentTimeMillis()
							- webview_loading_time) > StaticParameter.Timeout)) {
						webview_loading_time = System.currentTimeMillis();
						Toast.makeText(context, StaticParameter.network_bad_toast,
								Toast.LENGTH_SHORT).show();
					}
					
					super.onProgressChanged(view, newProgress);
				}
				
				// defaultValue must be JSON carrying return_name and return_method; bad JSON
				// cancels the prompt. Returning true leaves the page waiting until the callbacks
				// below confirm or cancel result.
				public boolean onJsPrompt(WebView view, String url, String message,String defaultValue, final JsPromptResult result){  
					try {
						final JSONObject obj = new JSONObject(defaultValue);
						final AlertDialog dialog = new AlertDialog.Builder(context).create();
						final BoyaaInputDialog.Builder builder = new BoyaaInputDialog.Builder(context,obj);
						builder.setPositiveButton("确定");
						builder.setNegativeButton("取消");
						builder.setCallback(new BoyaaInputDialog.InputDialog(){	
							@Override
							public void CallBack(String results)
							{
								try
								{
									// Returns the input by calling return_method with
									// {"return_content":text,"return_name":name}, e.g. input 5
									// with name qty yields the argument
									// {"return_content":"5","return_name":"qty"}; a missing key
									// cancels the prompt instead.
									JSONStringer json_string = new JSONStringer();
									json_string.object().key("return_content").value(results).key("return_name").value(obj.getString("return_name")).endObject();
									loadurl(obj.getString("return_method"),json_string.toString());
									result.confirm(results);  
									dialog.cancel();
								} catch (Exception e)
								{
									e.printStackTrace();
									result.cancel();
									dialog.cancel();
								}
								
							}
							
							@Override
							public void CancelBack()
							{
								// Cancelling still confirms the prompt with no value, so the
								// page's pending prompt call is resolved rather than left open.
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
		
		
		// The Client bridge is exposed to page scripts under the name in WebFuncList, and only
		// when that name is set.
		if(StaticParameter.WebFuncList!=null)
		{
			helpWebView.addJavascriptInterface(new Client(context,helpWebView), StaticParameter.WebFuncList);
		}
		
		helpWebView.setOnKeyListener(new View.OnKeyListener()
		{

			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Back steps one page back while history exists, otherwise closes the overlay;
				// both cases consume the key.
				if ((event.getAction() == KeyEvent.ACTION_DOWN))
				{
					if (keyCode == KeyEvent.KEYCODE_BACK && helpWebView.canGoBack())
					{
						webview_loading_time = 0L;
						//需要返回时清除缓存
						helpWebView.clearCache(true);
						helpWebView.goBack();
						return true;
					}else if(keyCode == KeyEvent.KEYCODE_BACK && !helpWebView.canGoBack()) {
						// webview不能返回时关闭弹窗
						close(StaticParameter.huodong_anim_out);
						
						return true;
					}
					// For appid 9802 the D-pad and enter keys are forwarded to page functions
					// left, right, up, down and ascertain with an empty argument.
					if(StaticParameter.appid.equalsIgnoreCase("9802")) {
						if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
							loadurl("left", "");
							return true;
						}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							loadurl("right", "");
							return true;
						}
						else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
							loadurl("up", "");
							return true;
						}
						else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
							loadurl("down", "");
							return true;
						}
						else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
							loadurl("ascertain", "");
							return true;
						}
					}
				}
				return false;
			}
		});
		
		_huodongLayout.setFocusableInTouchMode(true);
		int width = 0;
		int height = 0;
		// Division happens before multiplying, e.g. _size 2 on 1280x720 gives width 128*9=1152 and
		// height 72*8=576; _size 1 uses 3/5 and any other value 4/7.
		if (_size == 2) {
			width = ((StaticParameter.screen_width / 10) * 9);
			height = ((StaticParameter.screen_height / 10) * 8);
		}
		else if (_size == 1) {
			width = ((StaticParameter.screen_width / 5) * 3);
			height = ((StaticParameter.screen_height / 5) * 3);
		}
		else {
			width = ((StaticParameter.screen_width / 7) * 4);
			height = ((StaticParameter.screen_height / 7) * 4);
		}

		relative = new RelativeLayout(context);
		
		RelativeLayout.LayoutParams button_params = null;
		Button cancel = new Button(context);
		// The close button is 30px by default, 80 for widths 861 to 1280 and 120 for 1281 to 1920;
		// a left margin of width minus button size pins it to the top-right corner, e.g.
		// 1152-80=1072.
		int button_width = 30;
		int button_height = 30;
		button_params = new RelativeLayout.LayoutParams(button_width,button_height);
		button_params.setMargins(width - button_width, 0, 0, 0);
		if(StaticParameter.screen_width<=1280 && StaticParameter.screen_width>860) {
			button_width = 80;
			button_height = 80;
			button_params = new RelativeLayout.LayoutParams(button_width,button_height);
			button_params.setMargins(width - button_width, 0, 0, 0);
		}
		else if(StaticParameter.screen_width<=1920 && StaticParameter.screen_width>1280) {
			button_width = 120;
			button_height = 120;
			button_params = new RelativeLayout.LayoutParams(button_width,button_height);
			button_params.setMargins(width - button_width, 0, 0, 0);
		}
		cancel.setLayoutParams(button_params);
		Drawable drawable;
		if(StaticParameter.bitmap_hash.containsKey("cancelbutton")) {
			drawable = StaticParameter.bitmap_hash.get("cancelbutton");
		}else {
			JSONParseLayout temp_layout = new JSONParseLayout(context);
			drawable = temp_layout.getCancelButton();
		}
		cancel.setBackgroundDrawable(drawable);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				close(StaticParameter.huodong_anim_out);
			}
		});

		// The web area keeps half the button width free on the right, and its left margin depends
		// on _size.
		RelativeLayout.LayoutParams huodongLayout_params = new RelativeLayout.LayoutParams(width - button_width/2, ViewGroup.LayoutParams.MATCH_PARENT);
		huodongLayout_params.setMargins(_size == 2?button_width/10:_size == 1?button_width/8: 5, button_height/12, 0, 1);
		_huodongLayout.setLayoutParams(huodongLayout_params);
		
		RelativeLayout sub_relative = new RelativeLayout(context);
		RelativeLayout.LayoutParams sub_params = new RelativeLayout.LayoutParams(width - button_width/3, height);
		sub_params.setMargins(0, button_height/3, 0, 0);
		sub_relative.setLayoutParams(sub_params);
		Drawable drawable_bg;
		if(StaticParameter.bitmap_hash.containsKey("subhuodongbg")){
			drawable_bg = StaticParameter.bitmap_hash.get("subhuodongbg");
		}
		else{
			JSONParseLayout temp_layout = new JSONParseLayout(context);
			drawable_bg = temp_layout.getSubHuodongLayoutBG();
		}
		sub_relative.setBackgroundDrawable(drawable_bg);
		
		// For these appids the WebView fills the whole background panel and a banner is added
		// after it, so the banner draws on top; other appids reuse huodongLayout_params.
		if(StaticParameter.appid.equalsIgnoreCase("1000") || StaticParameter.appid.equalsIgnoreCase("9300") || StaticParameter.appid.equalsIgnoreCase("9605"))
		{
			RelativeLayout.LayoutParams temp_params = new RelativeLayout.LayoutParams(width - button_width/3, height);
			helpWebView.setLayoutParams(temp_params);
		}
		else
		{
			helpWebView.setLayoutParams(huodongLayout_params);
		}
		_huodongLayout.addView(helpWebView);
		
		sub_relative.addView(_huodongLayout);
		if(StaticParameter.appid.equalsIgnoreCase("1000") || StaticParameter.appid.equalsIgnoreCase("9300") || StaticParameter.appid.equalsIgnoreCase("9605"))
		{
			top_relative = new RelativeLayout(context);
			RelativeLayout.LayoutParams temp_params = new RelativeLayout.LayoutParams(width - button_width/3, height);
			top_relative.setLayoutParams(temp_params);
			Drawable drawable_top;
			if(StaticParameter.bitmap_hash.containsKey("huodongtop")) {
				drawable_top = StaticParameter.bitmap_hash.get("huodongtop");
			}else {
				JSONParseLayout temp_layout = new JSONParseLayout(context);
				drawable_top = temp_layout.getHuodongLayoutTop();
			}
			top_relative.setBackgroundDrawable(drawable_top);
			top_relative.setVisibility(View.VISIBLE);
			sub_relative.addView(top_relative);
		}
			
		relative.addView(sub_relative);
		relative.addView(cancel);
		relative.setVisibility(View.VISIBLE);
		
		// The card is height plus button height tall, centred horizontally and placed one third
		// down, e.g. 1280x720 with _size 2 gives margins 64 and 48.
		FrameLayout.LayoutParams relative_params = new FrameLayout.LayoutParams(width, height + button_height);
		relative_params.setMargins((StaticParameter.screen_width - width) / 2, (StaticParameter.screen_height - height) / 3, 0, 0);

		relative.setVisibility(View.VISIBLE);
		relative.setLayoutParams(relative_params);

		FrameLayout.LayoutParams fullscreen_params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				
		fullscreen = new FrameLayout(context);
	
		fullscreen.addView(relative);
		// Returning true consumes touches on the frame's empty area so they never reach views
		// beneath the overlay.
		fullscreen.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}});
		context.addContentView(fullscreen, fullscreen_params);
		
	}
	
	/**
	 * Starts cookie syncing and removes session cookies, leaving persistent ones in place;
	 * createInstance has to come before getInstance.
	 */
	public static void synCookies(Context context)
	{
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
	}
	
	
	/**
	 * Downloads are not handled in the WebView; the URL is handed to whatever app answers
	 * ACTION_VIEW.
	 */
	private class WebViewDownLoadListener implements DownloadListener {  
            @Override  
                    public void onDownloadStart(String url, String userAgent,  
                                    String contentDisposition, String mimetype,  
                                    long contentLength) {  
                            Uri uri = Uri.parse(url);  
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
                            context.startActivity(intent);  
                    }  
    }

	/**
	 * jump is the text after jump= up to the next & or the end, and jump_param is everything after
	 * jump_param=, e.g. ...?jump=room&jump_param=a&b gives room and a&b; an index of 0 counts as
	 * absent.
	 */
	private void startGame(String url) {
		//get动态参数的index
		int jumpIndex = url.indexOf("jump=");
		int paramIndex = url.indexOf("jump_param=");
		String jump = "";
		String param = "";
		if(jumpIndex > 0) {
			jump = url.substring(jumpIndex+5, (url.indexOf("&", jumpIndex)>0)?url.indexOf("&", jumpIndex):url.length());
		}
		if(paramIndex > 0) {
			param = url.substring(paramIndex+11, url.length());
		}
		TreeMap<String,Object> map = new TreeMap<String, Object>();
		map.put("jump", jump);
		map.put("jump_param", param);
        
	}

	@Override
	public void show(String api, String _mid)
	{
		// Shows the progress dialog, loads related_url plus huodongInfo plus the serialized
		// BoyaaData plus related_act, then records in StaticParameter that the window is shown.
		_huodongLayout.setVisibility(View.VISIBLE);
		if(proDialog != null)
		{
			proDialog.show();
		}
		BoyaaAPI.BoyaaData data = BoyaaAPI.getInstance(StaticParameter._context).getBoyaaData(StaticParameter._context);
		helpWebView.loadUrl(StaticParameter.related_url+huodongInfo+data.getSerializeUrl()+StaticParameter.related_act);
		
		StaticParameter.isHuodongWindow = false;
		
		StaticParameter.has_show_huodong = true;
	}

	@Override
	@SuppressLint("NewApi")
	public boolean close(int anim_out)
	{
		// GONE is set only by the HUODONG_CLOSE branch of handler, so once that has run later
		// calls return false; otherwise teardown is posted while single_close is notified right
		// away.
		if (_huodongLayout.getVisibility() == View.GONE)
		{
			
			return false;
		}
		Message message = new Message();
		message.what = HUODONG_CLOSE;
		handler.sendMessage(message);
		if(StaticParameter.single_close != null)
		{
			StaticParameter.single_close.close();
		}
		StaticParameter.has_show_huodong = false;
		return true;
	}

	public void refresh()
	{
		// The new Handler binds to the calling thread's looper, so this needs a thread with a
		// Looper; the message is sent only when that queue reaches the post.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				Message message = new Message();
	            message.what = HUODONG_WEBVIEW_REFRESH;
	            handler.sendMessage(message);
			}});
	}

	public WebView getHelpWebView()
	{
		return helpWebView;
	}
	
	/**
	 * Does nothing when there is no history; unlike the back key it never closes the overlay.
	 */
	public void goBack()
	{
		Message message = new Message();
        message.what = HUODONG_GOBACK;
        handler.sendMessage(message);
	}
	
	/**
	 * method goes in unchanged as the function name while the argument is escaped inside single
	 * quotes, e.g. loadurl("f","it's") runs javascript:f('it\'s'); a null argument becomes the
	 * text null.
	 */
	public void loadurl(String method,String url)
	{
		Message message = new Message();
        message.what = HUODONG_CALL_JS;
        message.obj = "javascript:"+method+"('"+escapeJs(url)+"')";
        handler.sendMessage(message);
	}

	// 转义后放入单引号的JS字符串参数中
	private static String escapeJs(String value)
	{
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again.
		if(value == null)
		{
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Made by the field initializer, so it is bound to the constructing thread's looper and exists
	 * before initView runs; any exception in a branch is printed and swallowed.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{	
			try
			{
			switch (msg.what) {
			case HUODONG_WEBVIEW_REFRESH:
				try
				{
					helpWebView.reload();
					Toast.makeText(context,StaticParameter.refresh_webview_toast, Toast.LENGTH_SHORT).show();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				
				break;
			case HUODONG_CALL_JS:
				// msg.obj holds the javascript: URL built by loadurl.
				helpWebView.loadUrl(msg.obj.toString());
				break;
			case HUODONG_GOBACK:
				if (helpWebView.canGoBack())
				{
					webview_loading_time = 0L;
					//需要返回时清除缓存
					helpWebView.clearCache(true);
					helpWebView.goBack();
				}
				break;
			case HUODONG_CLOSE:
				// Detaches the card and the full-screen frame from their parents, releases
				// PopupwindowManager and finally marks _huodongLayout GONE, which is what makes
				// close() return false afterwards.
				relative.removeAllViews();
				relative.setBackgroundDrawable(null);
				relative.setVisibility(View.GONE);
				
				ViewGroup vg = (ViewGroup) relative.getParent();
				vg.removeView(relative);
				fullscreen.setVisibility(View.GONE);
				ViewGroup vgf = (ViewGroup) fullscreen.getParent();
				vgf.removeView(fullscreen);
				
				PopupwindowManager.release();
				
				if(proDialog != null)
				{
					proDialog.dismiss();
				}
				_huodongLayout.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
			} catch (Exception e)
			{
				e.printStackTrace();
			}


		}
	};
	
	
	
	
	
}
