/*
 * Shows and tears down the SDK's ad dialogs through one shared instance. The sudoku grid,
 * interstitial, reward web, full-screen activity and side-slide show methods each build a new
 * dialog and set up its window. Each then either puts the earlier dialog of that kind back if it
 * is still showing, or shows the new one when its data source is non-empty. The first three report
 * the outcome to an AdListener when one is given. Sudoku and interstitial also send an exposure
 * report and request new ad data after showing. showRecommendBar, removeRecommendBar and
 * stopAdService drive FloatWindowService and MyWindowManager's floating window, and the last two
 * also close all dialogs through cancelDialog.
 */
package com.solmelor.ad.datamanager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.solmelor.ad.Abstractlistener.AdListener;
import com.solmelor.ad.config.AdConstant;
import com.solmelor.ad.entity.AdEntity;
import com.solmelor.ad.network.ResponseListener;
import com.solmelor.ad.network.ResponseResult;
import com.solmelor.ad.network.request.RequestConfig;
import com.solmelor.ad.service.FloatWindowService;
import com.solmelor.ad.widget.GoldWebView;
import com.solmelor.ad.widget.MyWindowManager;
import com.solmelor.ad.widget.SodukuView;
import com.solmelor.ad.widget.TableScreenView;
import com.solmelor.ad.widget.WbViewSlidLinlayout;
import com.solmelor.data.BoyaaAPI;
import com.solmelor.data.StaticParameter;
import com.solmelor.window.BoyaaAdDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the ad dialogs. Each show method builds a fresh dialog into its field,
 * unless the one already there is showing, so cancelDialog and setCancelable reach the dialog of
 * each kind that is on screen.
 */
public class AdWindowsManager {
	/**
	 * Each field stays null until its show method first runs, and afterwards holds the dialog that
	 * method built or kept.
	 */
	Dialog sudokuDlg;
	Dialog interstitialDlg;
	public Dialog rewardDia;
	Dialog slideDia;
	/**
	 * Public, like rewardDia, so code outside this class can reach the full-screen activity dialog
	 * directly.
	 */
	public BoyaaAdDialog dialog;
	
	/**
	 * Holds the last value given to setCancelable and is read through isCancle(). It starts true.
	 */
	private boolean isCancle=true;
	
	 /**
	  * This class only stores and returns it, through setmGoldListener and getmGoldListener.
	  */
	 GetGoldListener mGoldListener;
	
	 public boolean isCancle() {
		return isCancle;
	}

	 /**
	  * Created on the first getInstance call and returned by every later one.
	  */
	 private static AdWindowsManager uniqueInstance = null;
	 /**
	  * Codes passed to AdListener.adShowDialog: 1 when a dialog is showing (new or kept) and 0
	  * when there was nothing to show. Neither is final, so assigning them elsewhere changes what
	  * listeners receive.
	  */
	 public static int AD_STATE_NORMAL=1;
	 public static int AD_STATE_NO_DATA=0;
	 
	 /**
	  * Private, so instances come only from getInstance.
	  */
	 private AdWindowsManager(){ 
	 }

	 public static AdWindowsManager getInstance() {
			if (uniqueInstance == null) {
				uniqueInstance = new AdWindowsManager();
			}
			return uniqueInstance;
		}
	public void showRecommendBar(Context context){
		try{
			// Sets MyWindowManager's shared flag and last-touch time, then starts
			// FloatWindowService with a type extra of 1. Any exception, including one from
			// startService, is swallowed.
			MyWindowManager.isShow=true;
			MyWindowManager.lastTouchFloatViewTime=System.currentTimeMillis();
			Intent i = new Intent (context, FloatWindowService.class);
			i.putExtra("type", 1);
			context.startService(i);
		}catch (Exception e) {
		}
	} 
	public void removeRecommendBar(Context context){ 
		try{
			// Clears the flag, sends type 3 to the same service, closes all dialogs and removes
			// the small window. An exception in any step silently skips the steps after it.
			MyWindowManager.isShow=false;
			Intent i = new Intent (context, FloatWindowService.class);
			i.putExtra("type", 3);
			context.startService(i);
			cancelDialog();
			MyWindowManager.removeSmallWindow(context);
		}catch (Exception e) {
		}
	}
	 
	public void stopAdService(Context context){
		try{
			MyWindowManager.isShow=false;
			// Stops the service outright instead of sending it a type, then does the same dialog
			// and window cleanup as removeRecommendBar.
			Intent i = new Intent (context, FloatWindowService.class);
	        context.stopService(i);
	        cancelDialog();
	        MyWindowManager.removeSmallWindow(context);
		}catch (Exception e) {
		}
	}
	/**
	 * 九宫格广告
	 * @param context
	 * @param isFloat
	 */
	public void showSudokuDialog(Context context,boolean isFloat,AdListener adLintener){
		try{
			// A showing earlier sudokuDlg is kept in place of the new one, below.
			Dialog shown = sudokuDlg;
			// The new dialog is built and configured even when the earlier one will be kept. As a
			// result, setCancelable(true) reaches this new dialog and not the one put back below.
			sudokuDlg = new Dialog(context,android.R.style.Theme); 
			sudokuDlg.setCanceledOnTouchOutside(true);
			setCancelable(true);
			Window window = sudokuDlg.getWindow();
			window.setGravity(Gravity.CENTER);
			// The feature request has to come before setContentView below, because Android throws
			// once content has been added, and the catch would swallow that.
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// In this ARGB string the alpha is 0xc0, which is 192 of 255, so the backdrop is about
			// 75% opaque black.
			window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#c0000000")));
			List<AdEntity> listWall=AdDataManagement.getInstance().getWallList();
			SodukuView sodukuView=new SodukuView(context);
			// The grid view receives the new dialog and the listener, but it is attached only in
			// the show branch below.
			View view=sodukuView.getSudokuView(listWall,adLintener,sudokuDlg,context);
			if (isFloat) {
				// TYPE_PHONE is a system window type rather than an application one, and Android
				// requires the overlay permission to use it.
				window.setType(WindowManager.LayoutParams.TYPE_PHONE);
			}
			// When the earlier dialog is still on screen, it goes back into the field and the
			// listener hears AD_STATE_NORMAL. No report or data request follows.
			if (shown != null && shown.isShowing()) {
				sudokuDlg = shown;
				if (adLintener!=null) {
					adLintener.adShowDialog(AD_STATE_NORMAL);
				}
				return;
			}else {
				// An empty wall list leads to AD_STATE_NO_DATA with nothing shown. A null list
				// would throw, and the swallowed exception leaves the listener uncalled.
				if (listWall.size()>0) {
					// The dialog is shown first and filled by setContentView afterwards, and the
					// listener is notified in between.
					sudokuDlg.show(); 
					if (adLintener!=null) {
						adLintener.adShowDialog(AD_STATE_NORMAL);
					}	
					 // Reads the wall list again for the exposure report. Both callbacks are
					 // empty, so a failed report changes nothing here.
					 String jsonString = RequestConfig.getReportData(AdDataManagement.getInstance().getWallList());
					 AdDataManagement.getInstance().reportAdEvent("exposure", jsonString, context, new ResponseListener<ResponseResult>() {

						@Override
						public void onSuccess(ResponseResult response) {
						}

						@Override
						public void onError(ResponseResult response) {
						} 
					});
					 FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							 LayoutParams.MATCH_PARENT);
					 window.setContentView(view, params);
					 // Requests fresh ad data with type "1" once the grid is up. The interstitial
					 // path passes "2".
					 AdDataManagement.getInstance().getAdData("1", context);
			}else {
				if (adLintener!=null) {
					adLintener.adShowDialog(AD_STATE_NO_DATA);
				}
			}
			}
		}catch (Exception e) {
		}
	}
	/**
	 * 插屏广告
	 * @param context
	 * @param isFloat
	 */
	public void showInterstitialAdDialog(Context context,boolean isFloat,AdListener adLintener){
		try{
			// Follows the same pattern as showSudokuDialog with one AdEntity in place of the wall
			// list. Here the no-title feature is requested through the dialog rather than its
			// window.
			Dialog shown = interstitialDlg;
			interstitialDlg = new Dialog(context,android.R.style.Theme); 
			interstitialDlg.setCanceledOnTouchOutside(true);
			setCancelable(true);
			AdEntity adEntity =AdDataManagement.getInstance().getInterstitialEntity();
			Window window = interstitialDlg.getWindow();
			TableScreenView tableView=new TableScreenView(context);
			View view=tableView.getTableScreenView(adEntity,adLintener,interstitialDlg,context);
			window.setGravity(Gravity.CENTER);
			interstitialDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#c0000000")));
			if (isFloat) {
				window.setType(WindowManager.LayoutParams.TYPE_PHONE);
			}
			if (shown != null && shown.isShowing()) {
				interstitialDlg = shown;
				if (adLintener!=null) {
					adLintener.adShowDialog(AD_STATE_NORMAL);
				}
				return;
			}else {
				// A null entity leads to AD_STATE_NO_DATA, although the view above was still built
				// with it.
				if (adEntity != null) {
					interstitialDlg.show(); 
					 if (adLintener!=null) {
							adLintener.adShowDialog(AD_STATE_NORMAL);
						}
					 // The single entity is wrapped in a one-element list because getReportData
					 // takes a list, the same call the sudoku path makes with the whole wall.
					 List<AdEntity> list =new ArrayList<AdEntity>();
					 list.clear();
					 list.add(adEntity);
					 String jsonString = RequestConfig.getReportData(list);
					 AdDataManagement.getInstance().reportAdEvent("exposure", jsonString,context, new ResponseListener<ResponseResult>() {

						@Override
						public void onSuccess(ResponseResult response) {
						}

						@Override
						public void onError(ResponseResult response) {
						}
					});
					 FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							 LayoutParams.MATCH_PARENT);
					 window.setContentView(view, params);
					 AdDataManagement.getInstance().getAdData("2", context);
				}else {
					if (adLintener!=null) {
						adLintener.adShowDialog(AD_STATE_NO_DATA);
					}
				}
			}
		}catch (Exception e) {
		}
	} 
	/**
	 * 奖励H5弹窗
	 * @param context
	 * @param isFloat
	 */
	public void showRewardDialog(Context context,boolean isFloat,AdListener adLintener){
		try{
			// Follows the same keep-or-show pattern, and the web view is loaded with getH5Data and
			// bound to the new dialog before any check.
			Dialog shown = rewardDia;
			rewardDia = new Dialog(context,android.R.style.Theme); 
			rewardDia.setCanceledOnTouchOutside(true);
			setCancelable(true);
			Window window = rewardDia.getWindow();
			GoldWebView gw=new GoldWebView(context);
			String data = AdDataManagement.getInstance().getH5Data();
		     View view= gw.getView();
		      gw.setData(data, rewardDia);
		     window.setGravity(Gravity.CENTER);
		     rewardDia.requestWindowFeature(Window.FEATURE_NO_TITLE);
			 window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#c0000000")));
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (isFloat) {
				window.setType(WindowManager.LayoutParams.TYPE_PHONE);
			}
			if (shown != null && shown.isShowing()) {
				rewardDia = shown;
				if (adLintener!=null) {
					adLintener.adShowDialog(AD_STATE_NORMAL);
				}	
				return;
			}else {
				// Whether the dialog shows depends only on AdConstant.h5Url being non-null and
				// non-empty. No exposure report or data request follows this dialog.
				if (AdConstant.h5Url==null||AdConstant.h5Url.equals("")) {
					if (adLintener!=null) {
						adLintener.adShowDialog(AD_STATE_NO_DATA);
					}
				} 
				else {
					rewardDia.show(); 
					 if (adLintener!=null) {
							adLintener.adShowDialog(AD_STATE_NORMAL);
						}	
					
					 FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							 LayoutParams.MATCH_PARENT);
					 params.gravity=Gravity.CENTER;
					 window.setContentView (view,params);
					 
				}
			}
		}catch (Exception e) {
		}
	} 
	
	/**
	 * Activity
	 * @param context
	 * @param isFloat
	 */
	public void showActivityFullScreenDialog(Context context,boolean isFloat,String url){
		try{
			// Follows the same pattern with a BoyaaAdDialog. There is no listener, so both the
			// kept case and the empty case return silently.
			BoyaaAdDialog shown = dialog;
			dialog = new BoyaaAdDialog(context); 
			dialog.setCanceledOnTouchOutside(true);
			setCancelable(true);
			Window window = dialog.getWindow(); 
			if (url!=null) {
				dialog.set_url(url);
			}
			 View view= dialog.getView();
		     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			 window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#c0000000")));
			 window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (isFloat) {
				window.setType(WindowManager.LayoutParams.TYPE_PHONE);
			}
			if (shown != null && shown.isShowing()) {
				dialog = shown;
				return;
			}else {
				// Shows only when StaticParameter.related_url is non-empty, whatever url argument
				// was given.
				if (StaticParameter.related_url==null||StaticParameter.related_url.equals("")) {
					return;
				} 
				else {
					dialog.show();
					 // Uses WindowManager.LayoutParams where the other show methods pass
					 // FrameLayout.LayoutParams; both fill the window.
					 WindowManager.LayoutParams params = new WindowManager.LayoutParams(
							 LayoutParams.MATCH_PARENT, 
							 LayoutParams.MATCH_PARENT);
					window.setContentView (view, params); 
				}
			}
		}catch (Exception e) {
		}
	}
	
	/**
	 * 侧滑栏
	 * @param context
	 * @param isFloat
	 * @return
	 */
	public int showSlidActivityDiaLog(Context context,boolean isFloat){
		// Returns 1 when a side panel is on screen afterwards, whether kept or newly shown.
		// Returns 0 when related_url is empty or an exception occurs before state is set.
		int state=0;
		try {
			Dialog shown = slideDia;
			// Theme_Dialog is a floating dialog theme, unlike the full Theme the other methods
			// use. With WRAP_CONTENT and right gravity below, the panel sits at the right edge,
			// vertically centered.
			slideDia=new Dialog(context,android.R.style.Theme_Dialog); 
			slideDia.setCanceledOnTouchOutside(true);
			setCancelable(true);
			Window window = slideDia.getWindow();
			BoyaaAPI boyaaAPI=BoyaaAPI.getInstance(context);
			
			// The url is joined in this order: related_url, the API url, the serialize url, then
			// related_act. It is built before related_url is checked.
			String url=StaticParameter.related_url+boyaaAPI.getBoyaaData(context).getAPIUrl()+boyaaAPI.getBoyaaData(context).getSerializeUrl()+StaticParameter.related_act;
			WbViewSlidLinlayout viewSlidLinlayout=new WbViewSlidLinlayout(context);
			View view = viewSlidLinlayout.getView(url, slideDia);
			slideDia.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Fully transparent, so only the panel's own view is visible.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			if (isFloat) {
				window.setType(WindowManager.LayoutParams.TYPE_PHONE);
			}
			
			if (shown!= null && shown.isShowing()) {
				slideDia = shown;
				state=1;
			}else {
				if (StaticParameter.related_url!=null&&!StaticParameter.related_url.equals("")) {
					slideDia.show();
					// state becomes 1 right after show(), so a failure in setContentView still
					// returns 1.
					state=1;
					
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							 LayoutParams.WRAP_CONTENT);
					window.setContentView(view, params);
				}
			}
			
		} catch (Exception e) {
			// Unlike the other show methods, this one prints the error, and state keeps whatever
			// value it had reached.
			e.printStackTrace();
		}
		return state;
	}
	
	/**
	 * Each show method calls this with true. It applies the flag to whichever interstitial, sudoku
	 * and reward dialogs exist; the slide and activity dialogs are not touched.
	 */
	public  void setCancelable(boolean isCancel) {
		isCancle=isCancel;
		if (interstitialDlg!=null) {
			interstitialDlg.setCancelable(isCancel); 
		}
		if (sudokuDlg!=null) {
			sudokuDlg.setCancelable(isCancel); 
		}
		if (rewardDia!=null) {
			rewardDia.setCancelable(isCancel); 
		}
	}
	
	/**
	 * Callback type held through setmGoldListener; nothing in this class calls getGoldState.
	 */
	public interface GetGoldListener{
		public void getGoldState(int type,String data);
	}
    /**
     * The interstitial is dismissed while the other four are cancelled; Dialog.cancel fires any
     * OnCancelListener and then dismisses. Null fields, for kinds never shown, are skipped.
     */
    public  void cancelDialog(){
    	if (interstitialDlg!=null) {
    		interstitialDlg.dismiss();
		}
    	if (sudokuDlg!=null) {
    		sudokuDlg.cancel();
		}
    	if (rewardDia!=null) {
    		rewardDia.cancel();
		}
    	if (slideDia!=null) {
    		slideDia.cancel();
			
		}
    	if (dialog!=null) {
    		dialog.cancel();
		} 
    }

	public GetGoldListener getmGoldListener() {
		return mGoldListener;
	}

	public void setmGoldListener(GetGoldListener mGoldListener) {
		this.mGoldListener = mGoldListener;
	}
}
