/*
 * A started service driven by the "type" extra: 1 starts a half-second timer that shows or hides
 * the small floating window, 2 resets pastTime and starts a one-second counter, and 3 stops the
 * first timer. Each refresh tick runs on the Timer thread, checks which app is in front, and posts
 * the window and dialog changes to handler so they run on the thread that created the service.
 * Whether the window shows depends on the float type in AdDataManagement's InitEntity and on
 * whether ad data of that type is loaded. onDestroy cancels both timers and clears pastTime.
 */
package com.solmelor.ad.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.solmelor.ad.config.AdConstant;
import com.solmelor.ad.datamanager.AdDataManagement;
import com.solmelor.ad.datamanager.AdWindowsManager;
import com.solmelor.ad.entity.InitEntity;
import com.solmelor.ad.util.BLog;
import com.solmelor.ad.widget.MyWindowManager;
import com.solmelor.data.StaticParameter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description 定时检测并创建或移除小悬浮球窗口
 */
public class FloatWindowService extends Service {

	/**
	 * 用于在线程中创建或移除悬浮球。
	 */
	private Handler handler = new Handler();

	/**
	 * 定时器，定时进行检测当前应该创建还是移除悬浮球。
	 */
	private Timer timer;

	/**
	 * 正计时timer
	 */
	private Timer pasttimer;
	public static long firstServerTime;
	/**
	 * 开启正计时后流逝的秒数，初始值为 0
	 */
	public static long pastTime;

	private String mappKey = "";
	private String mtoken = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an unknown type leaves both timers alone, and a repeated type 1 while
		// the timer runs does not add a second timer.
		if ((intent != null) && (intent.getIntExtra("type", 0) == 1)) {
			if (timer == null) {
				timer = new Timer();
				timer.scheduleAtFixedRate(new RefreshTask(), 0, 500);
			}
		} else if ((intent != null) && (intent.getIntExtra("type", 0) == 2)) {
			// The reset happens even when the counter already runs, so a repeated type 2 restarts
			// the count from 0 without adding a timer.
			pastTime=0;
			
			if (pasttimer == null) {
				pasttimer = new Timer();
				pasttimer.scheduleAtFixedRate(new PastTimeTask(), 0, 1000);
			}
		} else if ((intent != null) && (intent.getIntExtra("type", 0) == 3)) {

			if (timer != null) {
				timer.cancel();
				// Nulled after cancel so a later type 1 builds a new Timer; a cancelled Timer
				// cannot be scheduled again.
				timer = null;
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BLog.i("AD", "service onDestroy");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		pastTime=0;
		if (pasttimer != null) {
			pasttimer.cancel();
		}
		// Nulled for the same reason as timer, so a later type 2 can create a fresh counter.
		pasttimer=null;
	
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	class RefreshTask extends TimerTask {

		public void run() {
			// The catch keeps failures in the checks inside run; an uncaught exception in a
			// TimerTask ends the Timer thread and the refresh would stop.
			try {
				// Home screen with the window visible closes it and any dialog; home with no
				// window falls through to the foreground check.
				if (isHome() && MyWindowManager.isWindowShowing()) {
					handler.post(new Runnable() {

						public void run() {
							MyWindowManager.removeSmallWindow(FloatWindowService.this);
							//关闭弹窗
							AdWindowsManager.getInstance().cancelDialog();
						}
					});
				} else if (isRunningActivity(FloatWindowService.this)) {
					handler.post(new Runnable() {

						public void run() {
							// 是否有开启关闭广告
							if (MyWindowManager.isShow) {

							// Reached only while MyWindowManager.isShow is set, otherwise the
							// outer else removes the window; a null InitEntity leaves the window
							// as it is.
							InitEntity mInitEntity = AdDataManagement
									.getInstance().getmInitEntity();
							
							// 根据 floatState 判断对应类型是否有可显示的广告
							boolean isShowFloat = false;// 是否要显示悬浮框
							if (mInitEntity != null) {
								
								// Each float type needs its own data, e.g. a squares type with an
								// empty wall list gives false and removes the window; the activity
								// type needs a non-empty related_url, H5 always shows, and an
								// unknown type keeps false.
								String type=mInitEntity.getFloatState();
								if(type.equals(AdConstant.AD_TYPE_TABLE_SCREEN)) {
									if(AdDataManagement.getInstance().getInterstitialEntity()!=null){
										isShowFloat = true;
									}
								}else if(type.equals(AdConstant.AD_TYPE_SQUARES )) {
									if(AdDataManagement.getInstance().getWallList().size()>0){
										isShowFloat = true;
									}
								}else if(type.equals(AdConstant.AD_TYPE_SPECIAL_POSTER)) {
									if(AdDataManagement.getInstance().getPosterList().size()>0){
										isShowFloat = true;
									}
								}else if(type.equals(AdConstant.AD_TYPE_CIRCLE)){
									if(AdDataManagement.getInstance().getCircleList().size()>0){
										isShowFloat = true;
									}
								}else if(type.equals(AdConstant.AD_TYPE_ACTIVITY)){
									
									if(StaticParameter.related_url!=null&&!StaticParameter.related_url.equals("")){
										isShowFloat = true;
									}
								}else if(type.equals(AdConstant.AD_TYPE_H5)){
									
									isShowFloat = true;
								}
								if(isShowFloat) {
									MyWindowManager.createSmallWindow(FloatWindowService.this);
								} else {
									MyWindowManager.removeSmallWindow(FloatWindowService.this);
								}
								}
							} else {
								MyWindowManager.removeSmallWindow(FloatWindowService.this);
							}
						}
					});
				} else {
					handler.post(new Runnable() {

						public void run() {
							MyWindowManager.removeSmallWindow(FloatWindowService.this);
							//关闭弹窗
							AdWindowsManager.getInstance().cancelDialog();
						}
					});
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 
	 * @ClassName PastTimeTask
	 * @Description 每秒累加 pastTime
	 */
	class PastTimeTask extends TimerTask {
		@Override
		public void run() {
			// One tick per second, so pastTime counts whole seconds since the last type 2 start.
			pastTime += 1;
		}
	}

	/**
	 * 判断当前界面是否是桌面
	 */
	private boolean isHome() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		// Only the top task's package is compared, against every launcher package that getHomes
		// finds.
		return getHomes().contains(rti.get(0).topActivity.getPackageName());
	}

	// 判断当前前台是否是本应用，是 true 否 false
	@SuppressWarnings("deprecation")
	public static boolean isRunningActivity(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Before API 21 the top task's package is compared directly; from 21 on, the running
		// processes are scanned instead.
		if (Build.VERSION.SDK_INT < 21) {
			List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
			if (!taskInfo.isEmpty()) {
				ComponentName topActivity = taskInfo.get(0).topActivity;
				if (topActivity != null) {
					if (topActivity.getPackageName().equals(
							context.getPackageName())) {
						return true;
					}
				}
			}
			return false;
		}
		try {
			ActivityManager.RunningAppProcessInfo currentInfo = null;
			Field field = null;
			// Compared with the processState field read by reflection; only a process that is
			// IMPORTANCE_FOREGROUND with REASON_UNKNOWN and this state is taken.
			int PROCESS_STATE_TOP = 2;
			field = ActivityManager.RunningAppProcessInfo.class
					.getDeclaredField("processState");
			List<ActivityManager.RunningAppProcessInfo> appList = activityManager
					.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo app : appList) {
				if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& app.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
					Integer state = null;
					// A failed read leaves state null, so that process is skipped.
					try {
						state = field.getInt(app);
					} catch (Exception e) {
					}
					if (state != null && state == PROCESS_STATE_TOP) {
						currentInfo = app;
						break;
					}
				}
			}
			// When no process qualified, currentInfo is still null here and the outer catch turns
			// the resulting exception into false.
			if (currentInfo.processName.equals(context.getPackageName())) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public void isShowFloat() {
	}

	/**
	 * 获得属于桌面的应用的应用包名称
	 * 
	 * @return 返回包含所有包名的字符串列表
	 */
	private List<String> getHomes() {
		// Any activity answering ACTION_MAIN with CATEGORY_HOME counts, so every installed
		// launcher is treated as home.
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	
}
