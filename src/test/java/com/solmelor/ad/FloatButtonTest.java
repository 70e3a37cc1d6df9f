/*
 * Drives FloatWindowService, the floating recommend button, under Robolectric. showRecommendBar
 * asks for the service, and the test builds that service from the start intent itself. The button
 * is expected in the shadow WindowManager only while the host's package is the task in front. The
 * inFront helper rewrites the ActivityManager's running tasks and processes, and the service's
 * repeated check reacts only after the looper is idled, so every window assertion waits through
 * waitFor. stopService destroys the service after each test so its check does not carry into the
 * next one.
 */
package com.solmelor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.solmelor.ad.datamanager.AdWindowsManager;
import com.solmelor.ad.service.FloatWindowService;
import com.solmelor.ad.widget.FloatWindowSmallView;
import com.solmelor.ad.widget.MyWindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class FloatButtonTest extends StubServerTest {
	/**
	 * The launcher component is registered below as a home activity; once its package is in front,
	 * the button is expected to disappear.
	 */
	private static final ComponentName LAUNCHER = new ComponentName("com.example.launcher", "com.example.launcher.Home");
	private ServiceController<FloatWindowService> service;

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	/** The host's state: which task is in front, and that the game's process is the top one. */
	private void inFront(String packageName) {
		// Replaces the running task list and the running process list, each with a single entry
		// for the package, with the process marked as foreground importance.
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf(am).setTasks(Collections.singletonList(task));
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				packageName, 1, new String[] { packageName });
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		process.processState = 2;
		shadowOf(am).setProcesses(Collections.singletonList(process));
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 100 times at 30 ms, about 3 seconds, idling the main looper each round. It
		// then asserts the condition once more, so a timeout fails on the condition's last value.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(30);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	/** The floating buttons the WindowManager holds */
	private List<View> windows() {
		// Keeps only FloatWindowSmallView instances from the shadow WindowManager's views, so
		// other windows the service adds are not counted.
		WindowManager wm = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
		List<View> buttons = new ArrayList<View>();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view instanceof FloatWindowSmallView) {
				buttons.add(view);
			}
		}
		return buttons;
	}

	private void showBar() throws Exception {
		init("demo_key");
		loadAds("user-1");
		// showRecommendBar can start more than one service intent; only the one whose "type" extra
		// is 1 is handed to buildService.
		AdWindowsManager.getInstance().showRecommendBar(activity);
		Intent start = shadowOf(activity).getNextStartedService();
		// If no intent carries type 1, getNextStartedService runs out and returns null, so the
		// loop fails with a NullPointerException rather than an assertion.
		while (start.getIntExtra("type", 0) != 1) {
			start = shadowOf(activity).getNextStartedService();
		}
		// Creates the service and delivers the intent with flags 0 and start id 1, as the system
		// would after startService.
		service = Robolectric.buildService(FloatWindowService.class, start).create().startCommand(0, 1);
	}

	@Test
	public void theButtonShowsWhileTheGameIsInFrontAndGoesAtTheHomeScreen() throws Exception {
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		// Registering the launcher with MAIN, HOME and DEFAULT lets the package manager resolve it
		// as the home activity, so putting its package in front counts as the home screen.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(LAUNCHER, home);
		inFront(activity.getPackageName());
		showBar();
		waitFor(() -> MyWindowManager.isWindowShowing());
		assertEquals(1, windows().size());

		inFront(LAUNCHER.getPackageName());
		waitFor(() -> !MyWindowManager.isWindowShowing());
		assertTrue(windows().isEmpty());
	}

	@Test
	public void aTapOpensTheWallAndRemoveRecommendBarTakesTheButtonAway() throws Exception {
		inFront(activity.getPackageName());
		showBar();
		waitFor(() -> MyWindowManager.isWindowShowing());
		View button = windows().get(0);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart count as a tap, not a drag, and the tap
		// opens the wall dialog.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Dialog wall = ShadowDialog.getLatestDialog();
		assertTrue(wall.isShowing());

		// removeRecommendBar acts at once: the window flag is cleared, the view leaves the
		// WindowManager, and the wall it opened is dismissed.
		AdWindowsManager.getInstance().removeRecommendBar(activity);
		assertFalse(MyWindowManager.isWindowShowing());
		assertTrue(windows().isEmpty());
		assertFalse(wall.isShowing());
		// After 600 ms plus a looper idle, the service's check has had time to run again, and it
		// must not bring the button back.
		Thread.sleep(600);
		ShadowLooper.idleMainLooper();
		assertFalse("the check goes on adding nothing", MyWindowManager.isWindowShowing());
	}
}
