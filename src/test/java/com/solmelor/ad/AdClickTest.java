/*
 * Robolectric tests of what DownAppUtil.startDown does when an ad is clicked. Depending on the
 * setup, it queues a download with the system DownloadManager, opens an installed app, installs an
 * APK already on storage, sends the user to the browser for another report mode, or only warns
 * when there is no network. Helpers such as init, loadAds, activity, stub and awaitRequest come
 * from StubServerTest. Each test uses the first ad of a freshly loaded wall, and the shared map of
 * pending downloads is emptied first.
 */
package com.solmelor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.solmelor.ad.broadcast.DownloadCompleteBroadcastReceiver;
import com.solmelor.ad.config.AdConstant;
import com.solmelor.ad.datamanager.AdDataManagement;
import com.solmelor.ad.entity.AdEntity;
import com.solmelor.ad.util.DownAppUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdClickTest.LegacyStorageRequest.class)
public class AdClickTest extends StubServerTest {
	private AdEntity ad;

	/**
	 * Robolectric takes only standard folders from API 29 on; a device gives an app that targets 23
	 * (as this SDK's manifest does) its legacy storage, where any public folder is made.
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		@RealObject
		DownloadManager.Request request;

		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			// The folder is made first because DownloadManager.Request rejects a public
			// destination whose folder does not exist.
			dir.mkdirs();
			setDestinationFromBase(dir, subPath);
			return request;
		}
	}

	@Before
	public void loadTheWall() {
		init("demo_key");
		loadAds("user-1");
		ad = AdDataManagement.getInstance().getWallList().get(0);
		// The receiver's map is static, so entries left by an earlier test would break the size
		// checks.
		DownloadCompleteBroadcastReceiver.downLoadHashMap.clear();
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aClickQueuesTheDownloadShowsTheToastAndReportsTheClick() throws Exception {
		DownAppUtil.startDown(ad, activity, true);
		assertEquals(1, DownloadCompleteBroadcastReceiver.downLoadHashMap.size());
		// The single key is the download id that DownloadManager returned, and it is used below to
		// look up the queued request.
		long id = DownloadCompleteBroadcastReceiver.downLoadHashMap.keySet().iterator().next();
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(ad.getLink_url(), shadowOf(shadowOf(manager).getRequest(id)).getUri().toString());
		assertEquals("Star Farm" + AdConstant.netDowning_en, ShadowToast.getTextOfLatestToast());
		// The click report goes over the network, so the test waits for it through awaitRequest
		// rather than checking at once.
		awaitRequest("event_type=click");

		ShadowToast.reset();
		// A second click on the same ad adds no second map entry but shows the same toast again.
		DownAppUtil.startDown(ad, activity, true);
		assertEquals(1, DownloadCompleteBroadcastReceiver.downLoadHashMap.size());
		assertEquals("Star Farm" + AdConstant.netDowning_en, ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void theToastSpeaksTheDevicesLanguage() {
		DownAppUtil.startDown(ad, activity, true);
		assertEquals("Star Farm" + AdConstant.netDowning_zh, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoNetworkOnlyTheNoNetworkToastShows() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow models a device that is offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		DownAppUtil.startDown(ad, activity, true);
		assertEquals(AdConstant.netWorkString_en, ShadowToast.getTextOfLatestToast());
		assertTrue(DownloadCompleteBroadcastReceiver.downLoadHashMap.isEmpty());
	}

	@Test
	public void anInstalledAppIsOpened() {
		PackageInfo info = new PackageInfo();
		info.packageName = ad.getPackage_name();
		// Registering a MAIN/LAUNCHER activity gives the installed package a launch target, and
		// the test expects startDown to start that component.
		shadowOf(activity.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(ad.getPackage_name(), ad.getPackage_name() + ".Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);

		DownAppUtil.startDown(ad, activity, true);
		assertEquals(main, nextStarted().getComponent());
		// Opening an installed app queues no download.
		assertTrue(DownloadCompleteBroadcastReceiver.downLoadHashMap.isEmpty());
	}

	@Test
	public void anApkAlreadyDownloadedIsInstalled() throws Exception {
		// An empty file at this path is enough for startDown to choose installing over downloading
		// in this test.
		File apk = new File(Environment.getExternalStorageDirectory(), "Download_Ad/Star Farm.apk");
		apk.getParentFile().mkdirs();
		assertTrue(apk.createNewFile());
		DownAppUtil.startDown(ad, activity, true);
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// Deleted so that later tests find no APK and download instead of installing.
		apk.delete();
	}

	@Test
	public void anotherReportModeOpensTheClickUrlInTheBrowser() {
		// With the report mode set to referrer, startDown opens the event URL in the browser and
		// queues nothing.
		ad.setReport_mode("referrer");
		DownAppUtil.startDown(ad, activity, true);
		Intent browse = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertTrue(browse.getDataString().startsWith(stub.base() + "universal/event?"));
		assertTrue(DownloadCompleteBroadcastReceiver.downLoadHashMap.isEmpty());
	}

	@Test
	public void aFinishedDownloadIsTakenOutOfTheMapAndInstalled() {
		// The entry is made directly under id 42, the same id the broadcast carries, so the
		// receiver finds the ad without a real download.
		DownloadCompleteBroadcastReceiver.downLoadHashMap.put(42L, ad);
		// Setting the package delivers the broadcast to this app's registered receiver.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.setPackage(activity.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 42L));
		// Broadcast delivery runs on the main looper, so the looper is idled before the checks.
		ShadowLooper.idleMainLooper();
		assertFalse(DownloadCompleteBroadcastReceiver.downLoadHashMap.containsKey(42L));
		// The install is started from the application context, so it is read from the
		// application's shadow, and the null check after it proves only one activity was started.
		Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertTrue(install.getData().getPath().endsWith("/Download_Ad/Star Farm.apk"));
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
	}
}
