/*
 * Builds a full-screen web popup that loads an activity page and lets the page talk back to the
 * app. The four-argument constructor runs initView, which sets up the WebView, its page and key
 * handlers, and attaches the layout in one of three ways chosen by StaticParameter.appid. show
 * animates the layout in, and loading builds and loads the URL only after that animation ends.
 * Close, refresh, back and JavaScript calls are all sent as Messages through the handler, so they
 * run one at a time on its thread. release, reached only at the end of a close animation, removes
 * the views and resets the shared StaticParameter flags.
 */
package com.solmelor.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solmelor.base.BOWebView;
import com.solmelor.base.BoyaaCallBack;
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

@SuppressLint("SetJavaScriptEnabled")
public class HuodongPopuWindow extends PopupWindowBase {
	private LayoutInflater inflater;

	private LinearLayout _huodongLayout = null;

	private BOWebView helpWebView = null;

	/**
	 * Created only after initView returns, so the WebView callbacks read this field when they
	 * fire. onPageFinished dismisses it and sets it to null, so after the first page finishes,
	 * later navigations show no progress dialog.
	 */
	private BoyaaProgressDialog proDialog = null;

	/**
	 * Set by loading so that the next onPageFinished clears the history once, dropping entries
	 * from before the new load.
	 */
	private boolean needToClearHistory = false;

	private Activity context;

	private String huodongInfo;
	private String mid;
	private boolean isAniming = false;
	private LinearLayout linear;
	private RelativeLayout relative;
	private ImageView back_img;
	/**
	 * Time of the last back press made when there was no history; used for the 2000 ms
	 * double-press-to-close rule.
	 */
	private long keyTime = 0;

	/**
	 * Start of the current loading period in milliseconds; 0 means idle, and onProgressChanged
	 * restarts the count on the next progress report below 100.
	 */
	private Long webview_loading_time;
	
	BoyaaWebViewDialog dialog = null;

	/**
	 * Does not call initView, so the views stay null; show, close and loadurl depend on initView
	 * having run.
	 */
	public HuodongPopuWindow(Activity context) {
		this.context = context;
	}

	public HuodongPopuWindow(Activity context, String huodongInfo, String mid, HashMap<String, HashMap<String, Integer>> huodong_hashmap) {
		this.context = context;
		this.huodongInfo = huodongInfo;
		this.mid = mid;
		initView();
		proDialog = new BoyaaProgressDialog(context, huodong_hashmap);
	}

	@Override
	protected void initView() {

		// Starts the timer at construction, so the first progress report is measured from here and
		// not from 0.
		webview_loading_time = System.currentTimeMillis();
		_huodongLayout = new LinearLayout(context);

		helpWebView = new BOWebView(context);
		// Calls setLayerType through reflection with LAYER_TYPE_SOFTWARE. Where the method is
		// missing, NoSuchMethodException is caught and the WebView keeps its default layer.
		try {
			// 当api版本号为11以上的时候切换webview的绘制模式
			Method method = helpWebView.getClass().getMethod(
					"setLayerType", new Class[] { int.class, Paint.class });
			if (method != null) { // 0:LAYER_TYPE_NONE 1:LAYER_TYPE_SOFTWARE
									// 2:LAYER_TYPE_HARDWARE
				method.invoke(helpWebView, View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (NoSuchMethodException e) { // 不支持
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Clears the cache under no-cache mode, then switches to LOAD_CACHE_ELSE_NETWORK, so the
		// first load starts from an empty cache but later resources may come from the cache.
		helpWebView.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE);
		helpWebView.clearCache(true);
		helpWebView.clearView();
		helpWebView.clearHistory();
		helpWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		WebSettings settings = helpWebView.getSettings();
		/**
		 * 用WebView显示图片，可使用这个方法
		 */
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		helpWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0指滚动条不占用空间，直接覆盖在网页上
		helpWebView.setBackgroundColor(Color.TRANSPARENT);
		settings.setDefaultTextEncodingName("utf-8");
		helpWebView.requestFocus();

		helpWebView.setDownloadListener( new WebViewDownLoadListener() );
		helpWebView.setWebViewClient( new WebViewClient()
		{
			@Override
			public void onReceivedError( WebView view, int errorCode, String description,
					String failingUrl )
			{
				String errorMessage = "页面访问出现异常，请退出重试！";
				// Replaces the page body with a centered error text through a javascript: URL,
				// then checks the network; if that check fails, a second check runs with a
				// callback that does nothing.
				view.loadUrl( "javascript:document.body.innerHTML=\"<p style='position:absolute;top:50%;left:50%;-webkit-transform:translate(-50%,-50%)'>"+errorMessage+"</p>\"" );
				StaticParameter.AutoNetWorkCheck( new BoyaaCallBack()
				{
					@Override
					public void execute( boolean result )
					{
						if( !result )
						{
							StaticParameter.AutoNetWorkCheck2( new BoyaaCallBack()
							{
								@Override
								public void execute( boolean result )
								{
								}
							} );
						}
					}
				} );
			}

			// Client-API URLs close the popup first and then go to startGame. URLs that
			// openOutside handles stop here. Any other URL is loaded in this same WebView, with
			// the progress dialog shown again if it still exists.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i( "huodong", url );
				if( url.startsWith( "boyaa-client-api:" ) ) {
					// 关闭并删除活动界面，不用判定当前弹出的是活动还是切换，如果是切换，切换成功的时候做别的处理
					close( StaticParameter.huodong_anim_out );
					startGame( url );
					return true;
				}
				if (StaticParameter.openOutside(view, url, StaticParameter.huodongUrl)) {
					return true;
				}

				if (proDialog != null) {
					proDialog.show();
				}
				// 加载前清除历史记录
				helpWebView.clearHistory();
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Resetting to 0 makes onProgressChanged treat the next progress report as the
				// start of a new load.
				webview_loading_time = 0l;
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}

				if (needToClearHistory) {
					needToClearHistory = false;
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
				// A console message that holds "clientSdk" is parsed as a whole JSON object, and
				// its clientSdk member is passed as a string to Client.goTo. A message that is not
				// valid JSON throws, and the error is ignored.
				if (message.contains("clientSdk")) {
					Log.i("监测到特定规则", message);
					try {
						JSONObject obj = new JSONObject(message);
						JSONObject temp_obj = obj.getJSONObject("clientSdk");
						new Client((Activity) StaticParameter._context).goTo(temp_obj
										.toString());
					} catch (Exception e) {
					}
				}
				super.onConsoleMessage(message, lineNumber, sourceID);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Trace: progress 10 while the timer is 0 sets it to now. Progress 50 reported
				// more than Timeout ms later shows the toast and restarts the timer, so the toast
				// shows at most once per Timeout. Progress 100 resets the timer to 0 and returns
				// without calling super.
				if (webview_loading_time == 0 && newProgress != 100) {
					webview_loading_time = System.currentTimeMillis();
				}
				if (newProgress == 100) {
					webview_loading_time = 0l;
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

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, final JsPromptResult result) {
				try {
					// The prompt's default value must be JSON carrying return_name and
					// return_method; a parse failure cancels the prompt. Returning true always
					// stops the WebView from showing its own prompt, and isShowInputDialog stays
					// true while the custom dialog is open.
					final JSONObject obj = new JSONObject(defaultValue);

					final AlertDialog dialog = new AlertDialog.Builder(context)
							.create();
					BoyaaInputDialog.Builder builder = new BoyaaInputDialog.Builder(context, obj);
					builder.setPositiveButton("确定");
					builder.setNegativeButton("取消");
					builder.setCallback( new BoyaaInputDialog.InputDialog(){

						@Override
						public void CallBack(String results) {
							StaticParameter.isShowInputDialog = false;
							try {
								final JSONStringer json_string = new JSONStringer();
								// Sends {"return_content": typed text, "return_name": ...} to the
								// page function named by return_method. For example, method
								// onInput, text a and name x give
								// javascript:onInput('{"return_content":"a","return_name":"x"}').
								// The prompt itself is confirmed with the raw text.
								json_string.object().key("return_content")
										.value(results).key("return_name")
										.value(obj.getString("return_name"))
										.endObject();
								// escaped so the JSON stays inside the single-quoted JS argument
								loadurl(obj.getString("return_method"),
										json_string.toString().replace("\\", "\\\\").replace("'", "\\'"));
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
							StaticParameter.isShowInputDialog = false;
							// Cancelling still confirms the prompt with no value, so page script
							// waiting on it resumes.
							result.confirm();
							dialog.cancel();
						}
						
					});
					
					dialog.setView(builder.create());					
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
					StaticParameter.isShowInputDialog = true;
				} catch (Exception e) {
					e.printStackTrace();
					result.cancel();
				}
				return true;
			}

		});

		// Exposes a Client bound to this WebView to page script under the name in WebFuncList,
		// only when that name is set.
		if (StaticParameter.WebFuncList != null) {
			helpWebView.addJavascriptInterface(
					new Client(context, helpWebView), StaticParameter.WebFuncList);
		}

		helpWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back goes back through history when possible and consumes the key. With no
				// history and is_close_huodong false, a second press within 2000 ms is needed: a
				// press at 0 shows the toast, one at 1500 closes, and one at 2500 would show the
				// toast again.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& helpWebView.canGoBack()) {
						webview_loading_time = 0l;
						helpWebView.goBack();
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_BACK&& !helpWebView.canGoBack()) {
						if(!StaticParameter.is_close_huodong){
							if (System.currentTimeMillis() - keyTime > 2000) {
								keyTime = System.currentTimeMillis();
								Toast.makeText(context,
										 StaticParameter.close_webview_toast, Toast.LENGTH_SHORT).show();
							}else{
								close( StaticParameter.huodong_anim_out );
							}
						}else{
							close( StaticParameter.huodong_anim_out );
						}
						return true;
					} else if (StaticParameter.appid.equalsIgnoreCase("9802")) {
						//9802支持键盘操作
						if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
							loadurl("left", "");
							return true;
						}
						if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							loadurl("right", "");
							return true;
						}
						if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
							loadurl("up", "");
							return true;
						}
						if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
							loadurl("down", "");
							return true;
						}
						if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
								|| keyCode == KeyEvent.KEYCODE_ENTER) {
							loadurl("ascertain", "");
							return true;
						}
					}
				}
				return false;
			}
		});

		_huodongLayout.setFocusableInTouchMode(true);

		ViewGroup.LayoutParams fill_parent = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		linear = new LinearLayout(context);
		linear.setLayoutParams(fill_parent);
		_huodongLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// Background order: a nonzero resource id first, then the cached huodongbg drawable, and
		// only then one built by JSONParseLayout.
		if (StaticParameter.huodonglayoutbg != 0) {
			_huodongLayout.setBackgroundResource(StaticParameter.huodonglayoutbg);
		}else {
			_huodongLayout.setBackgroundDrawable(
					StaticParameter.bitmap_hash.containsKey("huodongbg")?StaticParameter.bitmap_hash.get("huodongbg"):new JSONParseLayout(context).getHuodongLayoutBG());
			
		}

		helpWebView.setLayoutParams(fill_parent);

		_huodongLayout.addView(helpWebView);
		linear.addView(_huodongLayout);
		
		linear.setVisibility(View.VISIBLE);

		// The shared layout params are created once and reused by every later popup.
		if (null == StaticParameter.layoutparams)
			StaticParameter.layoutparams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
		// Appid 9300 wraps the page in a RelativeLayout with a back image whose clicks go through
		// HUODONG_GOBACK_OR_CLOSE. Appid 9802 hosts it in a fullscreen dialog. Any other appid
		// adds linear directly to the activity; release undoes whichever was used.
		if(StaticParameter.appid.equalsIgnoreCase("9300")){
			relative = new RelativeLayout(context);
			JSONParseLayout parse = new JSONParseLayout(context);
			back_img = new ImageView(context);
			RelativeLayout.LayoutParams img_params=new RelativeLayout.LayoutParams(
					parse.getRealSize("80|auto", 0), parse.getRealSize("82|auto", 1));
			img_params.setMargins(parse.getMarginSize("18|auto", 0),0, 0, 0);
			back_img.setLayoutParams(img_params);
			back_img.setImageBitmap(JSONParseLayout.getImageFromAssetsFile(context,"image/back.png"));
			back_img.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick( View v ) {
					Message message = new Message();
					message.what = HUODONG_GOBACK_OR_CLOSE;
					message.arg1 = StaticParameter.huodong_anim_out;
					handler.sendMessage(message);
				}
				
			});
			AnimationExecuter.execute(context, 5, back_img,
					null);
			relative.addView(linear);
			relative.addView(back_img);
			context.addContentView(relative, StaticParameter.layoutparams );
		}else if ( StaticParameter.appid.equalsIgnoreCase( "9802" ) ) {
			dialog = new BoyaaWebViewDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setWebView(helpWebView);
			dialog.setValue(webview_loading_time, keyTime);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT  ,ViewGroup.LayoutParams.MATCH_PARENT );
			dialog.setContentView(linear,layoutparams);
			dialog.show();
		}else {
			context.addContentView(linear, StaticParameter.layoutparams);
		}
		

	}

	/**
	 * 同步Cookie
	 */
	public static void synCookies(Context context) {
		// The sync manager instance is created before CookieManager is used, then session cookies
		// are removed.
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
	}


	private class WebViewDownLoadListener implements DownloadListener {
		/**
		 *url 下载地址  
		 * useraAent:浏览器标识 
		 * contentDisposition:Content-Disposition 
		 * mimetype:资源的媒体类型  contentLength:文件长度
		 */
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Log.d("mahjong", "活动是否需要下载，下载的地址 ： " + url);
			Log.d("mahjong", "活动是否需要下载，下载的大小 ： " + contentLength);

			// Downloads are not handled in the app; the URL goes to an ACTION_VIEW intent for
			// another app to open.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	}
	
	public static final int HUODONG_CLOSE = 0;

	public static final int HUODONG_WEBVIEW_REFRESH = 1;

	public static final int HUODONG_CALL_JS = 2;

	public static final int HUODONG_GOBACK = 3;
	
	public static final int HUODONG_GOBACK_OR_CLOSE = 4;

	/**
	 * Every action runs inside one try block, so an exception in any case is logged and not thrown
	 * to the looper.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try{
				switch (msg.what) {
				// Plays the back image's exit animation if it exists, and the layout's exit
				// animation with arg1 as the animation id. Only when the layout animation ends are
				// isAniming cleared and release run.
				case HUODONG_CLOSE:
					if(back_img!=null){
						AnimationExecuter.execute(context, 6, back_img,
								null);
					}
					AnimationExecuter.execute(context, msg.arg1, _huodongLayout,
							new AnimationExecuter.AnimSimpleListener() {
								public void onAnimationEnd(Animation animation) {
									isAniming = false;
									release();
								}
							});
					break;
				case HUODONG_WEBVIEW_REFRESH: {
					try{
						helpWebView.reload();
						Toast.makeText(context,StaticParameter.refresh_webview_toast, Toast.LENGTH_SHORT).show();
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				}
				case HUODONG_CALL_JS:
					// obj must be a javascript: URL string, as built by loadurl.
					helpWebView.loadUrl(msg.obj.toString());
					break;
				case HUODONG_GOBACK:
					if (helpWebView.canGoBack()) {
						webview_loading_time = 0l;
						// Unlike the back key, this path clears the cache before going back.
						helpWebView.clearCache(true);
						helpWebView.goBack();
					}
					break;
				// Goes back when there is history, otherwise closes with the same animations as
				// HUODONG_CLOSE. This path skips close(), so the progress dialog is dismissed in
				// release instead.
				case HUODONG_GOBACK_OR_CLOSE:
					if (helpWebView.canGoBack()) {
						webview_loading_time = 0l;
						helpWebView.goBack();
					}else {
						if(back_img!=null){
							AnimationExecuter.execute(context, 6, back_img,
									null);
						}
						AnimationExecuter.execute(context, msg.arg1, _huodongLayout,
								new AnimationExecuter.AnimSimpleListener() {
									public void onAnimationEnd(Animation animation) {
										isAniming = false;
										release();
									}
								});
					}
				}
				super.handleMessage(msg);
			}catch(Exception e){
				e.printStackTrace();
			}
		};
	};

	/**
	 * Example: ...?jump=room&jump_param=a=1&b=2 gives jump "room", cut at the next &, and param
	 * "a=1&b=2", everything after jump_param= including later & signs. A missing key leaves that
	 * value empty.
	 */
	private void startGame(String huodong) {
		int jumpIndex = huodong.indexOf("jump=");
		int paramIndex = huodong.indexOf("jump_param=");
		String jump = "", param = "";
		if (jumpIndex > 0) {
			jump = huodong.substring(jumpIndex + 5, huodong.indexOf("&", jumpIndex) > 0 ? huodong
					.indexOf("&", jumpIndex) : huodong.length());
		}
		if (paramIndex > 0) {
			param = huodong.substring(paramIndex + 11, huodong.length());
		}
		TreeMap<String, Object> data = new TreeMap<String, Object>();
		data.put("jump", jump);
		data.put("jump_param", param);
	}

	@Override
	public void show(final String url, final String mid) {
		_huodongLayout.setVisibility(View.VISIBLE);
		helpWebView.clearView();
		isAniming = true;

		AnimationExecuter.execute(context, StaticParameter.huodong_anim_in,
				_huodongLayout, new AnimationExecuter.AnimSimpleListener() {
					public void onAnimationEnd(Animation animation) {
						isAniming = false;
						loading(url, mid);
					}
				});
	}

	private void loading(String url, String mid) {
		// 只有在WindowManager的decorView被add之后才允许调用这个方法
		if (context.getWindow().getDecorView() != null) {
			if (proDialog != null) {
				proDialog.show();
			}
			// The url argument is kept in huodongInfo, but the page loaded is built below from
			// huodongUrl plus the API and serialized strings.
			huodongInfo = url;
			// webview在加载新活动之前清除缓存
			if (!this.mid.equals( mid )) {
				helpWebView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );
				helpWebView.clearCache(true);
				helpWebView.clearHistory();
				this.mid = mid;
			}

			_huodongLayout.setVisibility(View.VISIBLE);
			helpWebView.clearCache(true);
			helpWebView.clearHistory();
			helpWebView.clearView();
			// History is also cleared once more when this load finishes, in onPageFinished.
			needToClearHistory = true;
			final BoyaaAPI.BoyaaData data=BoyaaAPI.getInstance(StaticParameter._context).getBoyaaData(StaticParameter._context);
			System.out.println("活动地址:"+StaticParameter.huodongUrl+data.getAPIUrl()+data.getSerializeUrl());
			url=StaticParameter.huodongUrl+data.getAPIUrl()+data.getSerializeUrl();
			//如果是全屏活动，带fullscreen=true,用来打开全屏活动
			if (StaticParameter.isfullscreen) {
				url = url + "&fullscreen=true";
			}
			helpWebView.loadUrl( url );
			// These shared flags stay true until release resets them.
			StaticParameter.isHuodongWindow =true;
			StaticParameter.has_show_huodong = true;
			 Log.i("耗费时长",
			 String.valueOf(System.currentTimeMillis()
			 - StaticParameter.need_time)
			 + "ms");
		}
	}

	@Override
	public boolean close(int anim_out) {		
		// Returns false if the popup is already hidden or animating. Otherwise it marks the popup
		// as animating and queues the close; the views are removed later, in release.
		if (_huodongLayout.getVisibility() == View.GONE || isAniming) {
			return false;
		}

		if (proDialog != null) {
			proDialog.dismiss();
			proDialog = null;
		}
		isAniming = true;
		 
		Message message = new Message();
		message.what = HUODONG_CLOSE;
		message.arg1 = anim_out;
		handler.sendMessage(message);
		return true;

	}

	public void refresh() {
		// The new Handler binds to the calling thread's Looper, so refresh must be called on a
		// thread that has one; the reload itself runs on handler.
		android.os.Handler mHandler = new android.os.Handler();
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
		_huodongLayout.clearAnimation();
		_huodongLayout.setVisibility(View.GONE);
		
		this.linear.removeAllViews();
		this.linear.setBackgroundDrawable(null);
		
		PopupwindowManager.release();

		if (proDialog != null) {
			proDialog.dismiss();
			proDialog = null;
		}

		ViewGroup linearParent = (ViewGroup) linear.getParent();
		// linear always has a parent here, because initView attached it in every branch.
		linearParent.removeView(linear);
		
		if( null != relative ) {
			relative.removeAllViews();
			relative.setBackgroundDrawable(null);
			ViewGroup relativeParent = (ViewGroup) relative.getParent();
			relativeParent.removeView( relative );
		}
		
		if(dialog!=null){
			dialog.dismiss();
		}

		if (StaticParameter.close != null) {
			StaticParameter.close.close();
		}
		StaticParameter.isShowHuodong = false;
		StaticParameter.isHuodongWindow = false;
		StaticParameter.has_show_huodong = false;
	}
	
	public WebView getHelpWebView() {
		return helpWebView;
	}

	/**
	 * Queued rather than run directly; it does nothing when there is no history.
	 */
	public void goBack() {
		Message message = new Message();
		message.what = HUODONG_GOBACK;
		handler.sendMessage(message);

	}

	/**
	 * 调用活动内的js方法，传入参数
	 * 
	 * @param method
	 *            js方法名
	 * @param str
	 *            参数之
	 */
	public void loadurl(String method, String str) {
		Message message = new Message();
		message.what = HUODONG_CALL_JS;
		// str is inserted between single quotes without escaping, so callers must escape quotes
		// and backslashes; loadurl("left", "") gives javascript:left('').
		message.obj = "javascript:" + method + "('" + str + "')";
		handler.sendMessage(message);
	}
}
