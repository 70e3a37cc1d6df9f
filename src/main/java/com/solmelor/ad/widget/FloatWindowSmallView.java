/*
 * Shows a draggable floating icon inside a window added through WindowManager, whose layout params
 * the owner passes in with setParams. Touch handling tells a drag from a tap: moves beyond a small
 * density-scaled square reposition the window, and a short tap opens the ad dialog chosen by the
 * init data's float state. When a drag or a long press ends, the window snaps to the left or right
 * screen edge. The icon swaps between normal and pressed images, showing a bundled asset at once
 * and a server URL through ImageLoader, and the static x and y mirror the last window position for
 * all instances.
 */
package com.solmelor.ad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.solmelor.ad.config.AdConstant;
import com.solmelor.ad.datamanager.AdDataManagement;
import com.solmelor.ad.datamanager.AdWindowsManager;
import com.solmelor.ad.entity.InitEntity;
import com.solmelor.ad.image.ImageLoader;
import com.solmelor.ad.util.ScreenAdapterUtil;
import com.solmelor.base.JSONParseLayout;
import com.solmelor.data.BoyaaAPI;
import com.solmelor.data.StaticParameter;

import java.lang.reflect.Field;

//小悬浮窗view的实现
public class FloatWindowSmallView extends LinearLayout {

	public static int viewWidth;

	public static int viewHeight;

	/**
	 * Cached status bar height shared by all instances; zero means it has not been read yet or the
	 * lookup failed.
	 */
	private static int statusBarHeight;

	private WindowManager windowManager;

	private WindowManager.LayoutParams mParams;

	/**
	 * Current finger position on screen, with y measured below the status bar.
	 */
	private float xInScreen;

	private float yInScreen;

	/**
	 * Finger position at ACTION_DOWN, compared with the current position to tell a tap from a
	 * drag.
	 */
	private float xDownInScreen;

	private float yDownInScreen;

	/**
	 * Touch offset inside the view at ACTION_DOWN, subtracted while dragging so the icon keeps the
	 * same grip point under the finger.
	 */
	private float xInView;

	private float yInView;
	/**
	 * Press start and end times; a press shorter than 500 ms can count as a tap.
	 */
	private long downTime;
	private long upTime;
	float offsetX;
	float offsetY;

	Context mContext;

	private BoyaaGifImageView mtvFloat;

	/**
	 * Last window position, static so it is shared by all instances; updated on every drag, snap
	 * and setParams call.
	 */
	public static int x;
	public static int y;

	/**
	 * Set by setFloatWindowBg: 1 when the URL contains ".gif", otherwise 0.
	 */
	public int imageType = 0;

	public FloatWindowSmallView(Context context) {
		super(context);
		mContext = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		initView();
	}

	/**
	 * Adds the GIF-capable image view and shows the normal icon, first from the bundled asset and
	 * then from AdConstant.serverIconUrl when that URL is set.
	 */
	public void initView() {
		mtvFloat = new BoyaaGifImageView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mtvFloat.setLayoutParams(params);
		this.addView(mtvFloat);
		
		viewWidth = mtvFloat.getLayoutParams().width;
		viewHeight = mtvFloat.getLayoutParams().height;

		Bitmap b = JSONParseLayout.getImageFromAssetsFile(mContext,
				"image/ad_float_normal.png");
		setFloatWindowBg(AdConstant.serverIconUrl, 1, b);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			// Raw y includes the status bar, so the bar height is subtracted to match the window's
			// coordinates.
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();

			downTime = System.currentTimeMillis();
			Bitmap b = JSONParseLayout.getImageFromAssetsFile(mContext,
					"image/ad_float_press.png");
			// Pressing swaps in the pressed icon; ACTION_UP restores the normal one.
			setFloatWindowBg(AdConstant.serverPressIconUrl, 0, b);

			break;
		case MotionEvent.ACTION_MOVE:
			// Any movement, even inside the tap square, records the touch time in MyWindowManager.
			MyWindowManager.lastTouchFloatViewTime = System.currentTimeMillis();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			offsetX = xInScreen - xDownInScreen;
			offsetY = yInScreen - yDownInScreen;
			// Offsets strictly inside ±8 density units on both axes leave the window in place, so
			// finger jitter does not start a drag; at density 2 that is ±16 px.
			if(offsetX < ScreenAdapterUtil.density * 8 && offsetX > -ScreenAdapterUtil.density * 8 && offsetY > -ScreenAdapterUtil.density * 8 && offsetY < ScreenAdapterUtil.density * 8){
				
			}else{
				// 手指移动的时候更新悬浮窗的位置
				updateViewPosition();
			}
			
			break;
		case MotionEvent.ACTION_UP:
			MyWindowManager.lastTouchFloatViewTime = System.currentTimeMillis();
			int screenWidth = windowManager.getDefaultDisplay().getWidth();
			int screenHeigh = windowManager.getDefaultDisplay().getHeight();
			
			Bitmap bup = JSONParseLayout.getImageFromAssetsFile(mContext,
					"image/ad_float_normal.png");
			setFloatWindowBg(AdConstant.serverIconUrl, 0, bup);
			// 如果手指离开屏幕时，悬浮窗与手指按下时的位置相近且时间很短，视为点击
			upTime = System.currentTimeMillis();
			offsetX = xInScreen - xDownInScreen;
			offsetY = yInScreen - yDownInScreen;
			boolean isClick = false;
			// A tap needs under 500 ms and both offsets strictly inside ±8 density units. For
			// example, at density 2 a 300 ms press that moved 10 px is a tap, but a 600 ms press
			// is not.
			if(upTime - downTime < 500 && offsetX < ScreenAdapterUtil.density * 8 && offsetX > -ScreenAdapterUtil.density * 8 && offsetY > -ScreenAdapterUtil.density * 8 && offsetY < ScreenAdapterUtil.density * 8){
				isClick = true;
				
				// With no init data a tap does nothing. Otherwise the float state picks the
				// interstitial, grid, activity or reward dialog, and the first two open only when
				// their ad data is present.
				InitEntity initEntity = AdDataManagement.getInstance().getmInitEntity();
				if (initEntity != null) {
					String type = initEntity.getFloatState();
					if (type.equals(AdConstant.AD_TYPE_TABLE_SCREEN)
							&& AdDataManagement.getInstance().getInterstitialEntity() != null) {
						AdWindowsManager.getInstance().showInterstitialAdDialog(mContext,true, null);
					}else if (type.equals(AdConstant.AD_TYPE_SQUARES)
							&& AdDataManagement.getInstance().getWallList().size() > 0) {
						AdWindowsManager.getInstance().showSudokuDialog(mContext,true, null);
					} else if (type.equals(AdConstant.AD_TYPE_ACTIVITY)) {
						// Activity type "common" opens a full-screen page whose URL joins
						// related_url, the API and serialize URLs, and related_act.
						// "custom_right_bar" opens the sliding panel, and any other value does
						// nothing.
						if (AdConstant.AD_ACTIVITY_TYPE.equals("common")){
							BoyaaAPI boyaaAPI = BoyaaAPI.getInstance(mContext);
							String url = StaticParameter.related_url + boyaaAPI.getBoyaaData(mContext).getAPIUrl()
									+ boyaaAPI.getBoyaaData(mContext).getSerializeUrl() + StaticParameter.related_act;
							// 老的无样式活动的显示
							AdWindowsManager.getInstance().showActivityFullScreenDialog(mContext,true, url);
						}else if (AdConstant.AD_ACTIVITY_TYPE.equals("custom_right_bar")) {
							// 新的有样式滑动条活动的显示
							AdWindowsManager.getInstance().showSlidActivityDiaLog(mContext,true);
						}
					} else if (type.equals(AdConstant.AD_TYPE_H5)) {
						AdWindowsManager.getInstance().showRewardDialog(mContext,true, null);
					}
				}
			}
			// After a drag or a long press the window snaps to an edge. For example, on a 1080 px
			// wide screen a finger at x 700 sets x to 1080 and a finger at x 400 sets x to 0; y
			// takes the finger's y, not the icon's top.
			if(!isClick){
				// 手指松开后悬浮窗紧靠左边或者右边
				if (xInScreen > screenWidth / 2) {
					mParams.x = screenWidth;
					mParams.y = (int) yInScreen;
				} else {
					mParams.x = 0;
					mParams.y = (int) yInScreen;
				}
				// Needs setParams to have run first, because the snap writes into mParams.
				windowManager.updateViewLayout(this, mParams);
				x = mParams.x;
				y = mParams.y;
			}
			
			break;
		}
		return true;
	}

	/**
	 * 设置mParams.
	 */
	public void setParams(WindowManager.LayoutParams params) {
		// Must be called with the window's params before any touch moves or snaps the view.
		mParams = params;
		y = mParams.y;
		x = mParams.x;
	}

	/**
	 * 更新icon的位置.
	 */
	private void updateViewPosition() {
		// Places the window so the grip point recorded at ACTION_DOWN stays under the finger.
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		x = (int) (xInScreen - xInView);
		y = (int) (yInScreen - yInView);
		// 手指移动的时候更新悬浮窗的位置
		windowManager.updateViewLayout(this, mParams);
	}

	/**
	 * 更新icon的大小.
	 */
	public void updateViewSize(WindowManager.LayoutParams params) {
		// Does nothing until params are set and the view is on screen, because updateViewLayout
		// needs an attached view.
		if (mParams != null && this.isShown()) {
			mParams = params;
			windowManager.updateViewLayout(this, mParams);
		}
	}

	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// Reads the platform's internal status_bar_height dimension by reflection, only once. If
		// the lookup fails, the height stays 0 and the lookup runs again on the next call.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	public void setFloatWindowBg(String url, int type, Bitmap b) {
		// An empty URL stops any GIF and shows only the bundled bitmap.
		if (url.equals("")) {
			if (mtvFloat != null) {
				mtvFloat.stopMovie();
				mtvFloat.setImageBitmap(b);
				return;
			}
		}
		// Any URL containing ".gif" is treated as animated.
		if (url.contains(".gif")) {
			imageType = 1;
		} else {
			imageType = 0;
		}
		if (mtvFloat != null) {
			// For a static image the bundled bitmap shows until ImageLoader replaces it from the
			// URL. For a GIF the movie keeps running, and 0 and type are passed on to the loader.
			if (imageType == 0) {
				mtvFloat.stopMovie();
				mtvFloat.setImageBitmap(b);
				ImageLoader.getInstance().load(url, mtvFloat);
			} else {
				mtvFloat.setImageBitmap(b);
				ImageLoader.getInstance().load(url, mtvFloat, 0, type);// 图片适配
			}
		}
	}
}
