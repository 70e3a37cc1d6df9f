/*
 * Builds the view tree for an ad web page shown inside a dialog: a root layout holding a white
 * panel with a WebView, a centered loading animation and a close button. In full-screen mode
 * everything fills the screen and the close button is hidden; otherwise the panel is a scaled,
 * centered box with the button on its top-right corner. setData ties the view to its dialog,
 * collects downloaded APK names and installed packages, then loads AdConstant.h5Url. When the home
 * page finishes loading, the installed package list and the user id are passed to its script.
 */
package com.solmelor.ad.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solmelor.ad.broadcast.DownloadCompleteBroadcastReceiver;
import com.solmelor.ad.config.AdConstant;
import com.solmelor.ad.datamanager.AdDataManagement;
import com.solmelor.ad.datamanager.AdWindowsManager;
import com.solmelor.ad.entity.AdEntity;
import com.solmelor.ad.util.PackageUtil;
import com.solmelor.ad.util.ResourceUtil;
import com.solmelor.ad.util.ScreenAdapterUtil;
import com.solmelor.base.JSONParseLayout;
import com.solmelor.client.AdSdkClient;
import com.solmelor.data.StaticParameter;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

// 金币墙显示的view类
public class GoldWebView {
	private Context mContext;
	boolean firstDown = true;
	private CusWebView webview;
	private String h5ListValue;
	private ImageView mCloseBtn;
	RelativeLayout view_bg;
	private static final String ACTION = "com.report.download";
	/**
	 * Contents of the Download_Ad folder from the latest setData call; it starts empty so the scan
	 * loop works when the folder is absent.
	 */
	File[] filelist = new File[0];
	/**
	 * JSON array of APK base names in Download_Ad that are not in the download map.
	 */
	String downList = "";
	/**
	 * JSON array of installed package names, sent to the home page's respondInitData.
	 */
	String installAppList = "";
	/**
	 * Dialog hosting the view. The close button and taps on the root layout cancel it, and its
	 * dismissal destroys the WebView.
	 */
	Dialog mDlg;
	public View getView() {
		return view;
	}

	RelativeLayout view;
	LoadingView viewLoad;
	private Handler handler = new Handler();
	LinearLayout.LayoutParams pView;

	/**
	 * initView must run before initEvent, because initEvent attaches a listener to the close
	 * button that initView creates.
	 */
	public GoldWebView(Context context) {
		mContext = context;

		initView();
		initEvent();
	}

	/**
	 * Scale factor from ResourceUtil.getRealScale, applied to every reference size through
	 * getRealSize.
	 */
	float realScale = 0;

	@SuppressLint("NewApi")
	public void initView() {
		// An isFullScreen value of 1 picks the full-screen layout; any other value picks the
		// centered box.
		if (AdConstant.isFullScreen == 1) {
			view = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams view_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(view_params);

			viewLoad = new LoadingView(mContext);
			if (AdConstant.dialogWidth == 0 || AdConstant.dialogHeight == 0) {
				AdConstant.dialogWidth = ScreenAdapterUtil.width;
				AdConstant.dialogHeight = ScreenAdapterUtil.height;
			}
			// The scale is taken from the 204 by 240 reference size, the same sizes used below to
			// center the loader.
			realScale = ResourceUtil.getRealScale(204, 240, mContext);

			RelativeLayout.LayoutParams loadLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			// The left and top margins center the scaled 240 by 204 loader on the screen.
			loadLayout.setMargins(
					(ScreenAdapterUtil.width - ResourceUtil.getRealSize(
							realScale, 240)) / 2,
					(ScreenAdapterUtil.height - ResourceUtil.getRealSize(
							realScale, 204)) / 2, 0, 0);

			try {
				view_bg = new RelativeLayout(mContext);
				RelativeLayout.LayoutParams view_bg_params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				view_bg.setLayoutParams(view_bg_params);
				view_bg.setBackgroundColor(Color.WHITE);

				mCloseBtn = new ImageView(mContext);
				RelativeLayout.LayoutParams view_close_params = new RelativeLayout.LayoutParams(
						ResourceUtil.getRealSize(realScale, 61),
						ResourceUtil.getRealSize(realScale, 61));
				view_close_params.setMargins(0, 0, 0, 0);
				mCloseBtn.setLayoutParams(view_close_params);
				mCloseBtn
						.setImageBitmap(JSONParseLayout.getImageFromAssetsFile(
								mContext, "image/poster_close.png"));

				// Full-screen mode hides the close button.
				mCloseBtn.setVisibility(View.GONE);

				webview = new CusWebView(mContext);
				RelativeLayout.LayoutParams content_img_params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				webview.setLayoutParams(content_img_params);

				view_bg.addView(webview);

				view.addView(view_bg);
				view.addView(viewLoad.initView(), loadLayout);
				view.addView(mCloseBtn);

				// The loader keeps running until onPageFinished stops it.
				viewLoad.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (AdConstant.dialogWidth == 0 || AdConstant.dialogHeight == 0) {
				// 服务端没有下发这两个值之前，给两个默认值
				AdConstant.dialogWidth = 640;
				AdConstant.dialogHeight = 466;
			}
			// The scale comes from the dialog's reference height and width, for example the 640 by
			// 466 defaults.
			realScale = ResourceUtil.getRealScale(AdConstant.dialogHeight,
					AdConstant.dialogWidth, mContext);
			view = new RelativeLayout(mContext);

			viewLoad = new LoadingView(mContext);

			RelativeLayout.LayoutParams loadLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			loadLayout.setMargins(
					(ScreenAdapterUtil.width - ResourceUtil.getRealSize(
							realScale, 240)) / 2,
					(ScreenAdapterUtil.height - ResourceUtil.getRealSize(
							realScale, 204)) / 2, 0, 0);

			RelativeLayout.LayoutParams view_params = new RelativeLayout.LayoutParams(
					ScreenAdapterUtil.width, ScreenAdapterUtil.height);
			view.setLayoutParams(view_params);

			// Taps that reach the root layout cancel the dialog only when AdWindowsManager allows
			// cancelling and a dialog is set.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AdWindowsManager.getInstance().isCancle() && mDlg != null) {
						mDlg.cancel();
					}
				}
			});
			try {
				int left = (ScreenAdapterUtil.width - ResourceUtil
						.getRealSize(realScale, AdConstant.dialogWidth)) / 2;
				// The panel is centered on the screen, then moved down by half the scaled
				// close-button size, leaving room for the button that sits centered on its
				// top-right corner.
				int top = (ScreenAdapterUtil.height - ResourceUtil
						.getRealSize(realScale, AdConstant.dialogHeight)) / 2
						+ ResourceUtil.getRealSize(realScale, 61) / 2;

				view_bg = new RelativeLayout(mContext);
				RelativeLayout.LayoutParams view_bg_params = new RelativeLayout.LayoutParams(
						ResourceUtil.getRealSize(realScale,
								AdConstant.dialogWidth),
						ResourceUtil.getRealSize(realScale,
								AdConstant.dialogHeight));
				view_bg_params.setMargins(left, top, 0, 0);
				view_bg.setLayoutParams(view_bg_params);
				view_bg.setBackgroundColor(Color.WHITE);

				mCloseBtn = new ImageView(mContext);
				RelativeLayout.LayoutParams view_close_params = new RelativeLayout.LayoutParams(
						ResourceUtil.getRealSize(realScale, 61),
						ResourceUtil.getRealSize(realScale, 61));
				// Centers the scaled 61-unit button on the panel's top-right corner: x is left
				// plus the panel width minus half the button, and y is top minus half the button.
				view_close_params.setMargins(ResourceUtil.getRealSize(
						realScale, AdConstant.dialogWidth)
						- ResourceUtil.getRealSize(realScale, 61) / 2
						+ left, top - ResourceUtil.getRealSize(realScale, 61)
						/ 2, 0, 0);
				mCloseBtn.setLayoutParams(view_close_params);
				mCloseBtn
						.setImageBitmap(JSONParseLayout.getImageFromAssetsFile(
								mContext, "image/poster_close.png"));

				webview = new CusWebView(mContext);
				RelativeLayout.LayoutParams content_img_params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				webview.setLayoutParams(content_img_params);

				view_bg.addView(webview);
				view.addView(view_bg);
				view.addView(viewLoad.initView(), loadLayout);
				view.addView(mCloseBtn);

				viewLoad.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// JavaScript is enabled because the page is driven through respondInitData calls and the
		// JavaScript interface added below.
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSupportZoom(false);

		webview.setWebViewClient(new MyWebViewClient());
		webview.setWebChromeClient(new WebChromeClient());

		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);

		// The AdSdkClient bridge is exposed only when a name is configured, and it is registered
		// under that name.
		if (StaticParameter.WebFuncList != null) {
			webview.addJavascriptInterface(new AdSdkClient(mContext, webview),
					StaticParameter.WebFuncList);
		}
	}

	public void initEvent() {
		// The close button cancels the dialog only after setData or setDialog has supplied one.
		mCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDlg != null) {
					mDlg.cancel();
				}
			}
		});

	}

	public void setData(String valueH5, final Dialog dialog) {
		h5ListValue = valueH5;
		mDlg = dialog;
		if(mDlg != null){
			// Dismissal empties the root layout, detaches it from its parent and destroys the
			// WebView.
			mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(view != null){
						view.removeAllViews();
						ViewGroup group = (ViewGroup) view.getParent();
						if(group != null){
							group.removeView(view);
						}
						webview.destroy();
					}
				}
			});
		}

		// Lists the public Download_Ad folder. When that path is not a directory, filelist keeps
		// its earlier value, which is empty on first use.
		File file = new File(Environment.getExternalStoragePublicDirectory(
				"/Download_Ad").getAbsolutePath());
		if (file != null) {
			if (file.isDirectory()) {// 处理为文件夹情况
				filelist = file.listFiles();
				if (filelist == null) {// 无法列出时按空文件夹处理
					filelist = new File[0];
				}
			}
		}
		JSONArray array = new JSONArray();
		for (int i = 0; i < filelist.length; i++) {
			String name = filelist[i].getName();
			// Keeps the name up to the first ".apk", so game.apk gives game, and adds it only if
			// no entry in the download map has that name.
			if (name.contains(".apk")) {
				int postion = name.indexOf(".apk");
				String nameReal = name.substring(0, postion);
				boolean isDown = false;
				Iterator<Map.Entry<Long, AdEntity>> iter = DownloadCompleteBroadcastReceiver.downLoadHashMap
						.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Long, AdEntity> entry = iter.next();
					AdEntity downAdEntity = entry.getValue();
					if (downAdEntity.getName().equals(nameReal)) {
						isDown = true;
					}
				}
				if (!isDown) {
					array.put(nameReal);
				}
			}

		}

		JSONArray arrayInstall = new JSONArray();
		List<String> packagesList = PackageUtil.getAllPackageName(mContext);
		for (int i = 0; i < packagesList.size(); i++) {
			arrayInstall.put(packagesList.get(i));
		}

		installAppList = arrayInstall.toString();

		downList = array.toString();

		// The load is posted to the WebView's queue so it runs on the thread that owns the view.
		webview.post(new Runnable() {
			public void run() {
				webview.loadUrl(AdConstant.h5Url);
			}
		});
	}
	/**
	 * Replaces the dialog without registering the dismiss cleanup that setData adds.
	 */
	public void setDialog(Dialog dlg){
		this.mDlg = dlg;
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links that StaticParameter.openOutside handles are left to it. Every other link
			// loads inside this WebView, and returning true stops the default handling.
			if (StaticParameter.openOutside(view, url, AdConstant.h5Url)) {
				return true;
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			try {
				// Stops the loader and clears the white panel background once any page finishes
				// loading.
				viewLoad.stop();
				view_bg.setBackgroundColor(Color.TRANSPARENT);

				// only the reward page's own site gets the apps and the user id, escaped to stay
				// inside the single-quoted JS argument
				String mid = String.valueOf(AdDataManagement.userId).replace("\\", "\\\\").replace("'", "\\'");
				// Only on the home page of h5Url does the script receive the installed packages
				// and the user id.
				if (StaticParameter.isHome(url, AdConstant.h5Url)) {
					webview.loadUrl("javascript:respondInitData('" + installAppList + "' ,'" + mid+"')");
				}
				webview.setVisibility(View.VISIBLE);
			} catch (Exception e) {

			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Any load error replaces the page with the bundled error.html asset.
			webview.loadUrl("file:///android_asset/error.html");
		}

	}
}
