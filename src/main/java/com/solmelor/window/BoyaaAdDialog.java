package com.solmelor.window;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.solmelor.ad.util.ResourceUtil;
import com.solmelor.ad.util.ScreenAdapterUtil;
import com.solmelor.ad.widget.CusWebView;
import com.solmelor.ad.widget.LoadingView;
import com.solmelor.base.BoyaaCallBack;
import com.solmelor.client.AdSdkClient;
import com.solmelor.data.StaticParameter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONStringer;

public class BoyaaAdDialog extends Dialog {
	private Context context;
	private String url;
	public CusWebView web = null;
	public static final int respondHttpRuslt    = 0;
	public static final int respondInitData     = 1;
	public static final int HUODONG_CALL_JS     = 2;
	public static final int HUODONG_CLOSE       = 3;
	public static final int HUODONG_GOBACK      = 4;
	
	RelativeLayout mask;	
	RelativeLayout layout;	
	LoadingView viewLoad;

	public BoyaaAdDialog(Context context) {
		super(context, android.R.style.Theme);
		this.context=context;
		
	}
	//加载html地址
	public void set_url(String url){
		this.url = url;
	}
	public WebView getweView(){
		return web;
	}

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        if(mask != null)
        mask.removeAllViews();

        if(web != null){
            ViewGroup p = (ViewGroup) mask.getParent();
            if(p != null)
                p.removeView(mask);
        } 
        super.setOnDismissListener(listener);
    }	
    
	@SuppressLint("NewApi")
	public View getView() {

		RelativeLayout.LayoutParams mask_params;
		RelativeLayout.LayoutParams mask_paramsWb;
		float scale=ResourceUtil.getRealScale(204, 240, context);
		//覆盖层
		mask = new RelativeLayout(context);
		mask_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mask.setLayoutParams(mask_params);

		viewLoad=new LoadingView(context);
	    RelativeLayout.LayoutParams loadLayout=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    loadLayout.setMargins((ScreenAdapterUtil.width-ResourceUtil.getRealSize(scale, 240))/2, (ScreenAdapterUtil.height-ResourceUtil.getRealSize(scale, 204))/2,0, 0);			

		//web布局设置
		layout=new RelativeLayout(context);
		mask_params=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(mask_params);
		layout.setBackgroundColor(Color.WHITE);
		
		mask_paramsWb = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		//Web
		web = new CusWebView(context);	
		web.setLayoutParams(mask_paramsWb);
		
		//重新加载
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		web.clearCache(true);
		web.clearView();
		web.clearHistory();
		web.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		//判断是否缩放和去掉滚动条背景
        WebSettings webSettings = web.getSettings();  //获取当前WebView控件的WebSettings对象
        webSettings.setLoadWithOverviewMode(true);      //允许页面缩放
        webSettings.setUseWideViewPort(true);           //自适应屏幕
        webSettings.setBuiltInZoomControls(false);       //不加入缩放控件
        webSettings.setJavaScriptEnabled(true);            //支持js脚本 WebView_js
        web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); //去掉滚动条
        web.setBackgroundColor(Color.TRANSPARENT);             //清除背影
        webSettings.setDefaultTextEncodingName("utf-8");  //设置编码格式  
		
		web.addJavascriptInterface(new AdSdkClient(context,web), StaticParameter.WebFuncList);

    	web.setWebViewClient(new WebViewClient()
        {	
        	
        	public void onReceivedError(WebView view, int errorCode,String description, String failingUrl)                
        	{

			  String data = "页面访问出现异常，请退出重试！";

			  view.loadUrl("file:///android_asset/error.html");
			  StaticParameter.AutoNetWorkCheck(new BoyaaCallBack(){

						@Override
						public void execute(boolean is_success) {
								if(!is_success){
								StaticParameter.AutoNetWorkCheck2(new BoyaaCallBack(){

									@Override
									public void execute(boolean is_success) {
									}

								});
							}
							
						}

			  	});

        	}
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
			   if (StaticParameter.openOutside(view, url, BoyaaAdDialog.this.url)) {
				   return true;
			   }
			   view.loadUrl(url);
	           return true;
	         }
        	
            public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				viewLoad.stop();
				layout.setBackgroundColor(Color.TRANSPARENT);
				web.setVisibility(View.VISIBLE);
            }
               	
        });
    	
    	web.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
				try {
					
					final JSONObject obj = new JSONObject(defaultValue);
					 final AlertDialog dialog = new AlertDialog.Builder(context).create();
					   
					 BoyaaInputDialog.Builder builder = new BoyaaInputDialog.Builder(context,obj); 
					    
					 builder.setPositiveButton("确定");				  
					 builder.setNegativeButton("取消");  
					    
					 builder.setCallback(new BoyaaInputDialog.InputDialog(){
	
							@Override
							public void CallBack(String results) {
								StaticParameter.isShowInputDialog = false;
								try{
									JSONStringer json_string = new JSONStringer();
									json_string.object()
									.key("return_content")
									.value(results)
									.key("return_name")
									.value(obj.getString("return_name"))
									.endObject();
									// escaped so the JSON stays inside the single-quoted JS argument
									loadurl(obj.getString("return_method"), json_string.toString()
											.replace("\\", "\\\\").replace("'", "\\'"));
									result.confirm(results);
									dialog.cancel();
								}catch(Exception e){
									e.printStackTrace();
									result.cancel();
									dialog.cancel();
								}
							}

							@Override
							public void CancelBack() {
								StaticParameter.isShowInputDialog = false;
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
    		@Override
    		@Deprecated
    		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
    			if(message.contains("clientSdk")){
    				
    			    Log.i("SDK",message);
    				try {
						JSONObject obj = new JSONObject(message);
						JSONObject temp_obj = obj.getJSONObject("clientSdk");
						AdSdkClient client   = new AdSdkClient(context,web);
						client.goTo(temp_obj.toString());
					} catch (Exception e) {
					}
    			}
    			super.onConsoleMessage(message, lineNumber, sourceID);
    		}
    	});
    	web.loadUrl(url); 
    	layout.addView(web);
		mask.addView(layout);
		mask.addView(viewLoad.initView(), loadLayout);
		viewLoad.start();
	    return mask;		
	}

	public void loadurl(String method, String url){
		Message message=new Message();
		message.what=HUODONG_CALL_JS;
		message.obj="javascript:"+method+"('"+url+"')";
		handler.sendMessage(message);
	}	
	public void refresh(){
		Message message=new Message();
		message.what=HUODONG_CALL_JS;
		handler.sendMessage(message);
	}
	public boolean close(int anim_out)
	{
		Message message = new Message();
		message.what = HUODONG_CLOSE;
		message.arg1 = anim_out;
		handler.sendMessage(message);
		return true;
	}
	public void goBack(){
		Message message=new Message();
		message.what=HUODONG_GOBACK;
		handler.sendMessage(message);
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			if(keyCode == KeyEvent.KEYCODE_BACK){
				this.close(StaticParameter.huodong_anim_out);
				return true;
			}else if(keyCode == KeyEvent.KEYCODE_BACK && !web.canGoBack()){
				this.close(StaticParameter.huodong_anim_out);
				return true;
			}
			if(StaticParameter.appid.equalsIgnoreCase("9802")){
				if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
					loadurl("left","");
					return true;
				}
				else if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
					loadurl("right","");
					return true;
				}
				else if(keyCode==KeyEvent.KEYCODE_DPAD_UP){
					loadurl("up","");
					return true;
				}
				else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
					loadurl("down","");
					return true;
				}
				else if((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER )){
					loadurl("ascertain","");
					return true;
				}
			}
		}
		return false;
    }
	private void release()
	{
		this.dismiss();
	}
	public Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case respondHttpRuslt :	{
					HashMap<String,Object> hash = (HashMap<String, Object>) msg.obj;
					if(web != null){
						web.loadUrl("javascript:respondHttpRuslt('"+hash.get("method")+"','"+hash.get("respondResunt")+"')");
					}
				}
				break;
				
				case respondInitData:{
					if(web != null){
						try{
							JSONStringer json = new JSONStringer();
							PackageManager pm = context.getPackageManager();
							List<ApplicationInfo> installed_packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
							json.array();
						
							for(ApplicationInfo app:installed_packages){
								json.value(app.packageName);
							}
							json.endArray();
							web.loadUrl("javascript:respondInitData('"+json.toString()+"')");
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				break;
				
				case HUODONG_CALL_JS :{
					if(web != null && msg.obj != null){
						web.loadUrl(msg.obj.toString());
					}else if(web != null){
						web.reload();
					}
				}
				break;
				
				case HUODONG_CLOSE:{
					if(web!=null){
						release();
					}
				}
				break;
				
				case HUODONG_GOBACK:{
					if(web.canGoBack()){
			    		web.clearCache(true);
						web.goBack();
					}	
				}
				break;
				
			}
		}
	};
}
