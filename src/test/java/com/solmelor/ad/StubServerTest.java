/*
 * Base class for the SDK tests. It starts one AdServerStub per test class, serving data from
 * stubs/data. Before each test it builds a fresh Activity and points RequestConfig at the server,
 * and after each test it cancels the manager's dialogs. The init and loadAds helpers block on
 * latches until the SDK's listeners answer and record outcomes in told, while listener records
 * show and close codes in events. awaitRequest polls the server's request log, idling the main
 * looper between polls so posted callbacks run.
 */
package com.solmelor.ad;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solmelor.ad.Abstractlistener.AdDataListener;
import com.solmelor.ad.Abstractlistener.AdListener;
import com.solmelor.ad.Abstractlistener.InitListener;
import com.solmelor.ad.datamanager.AdDataManagement;
import com.solmelor.ad.datamanager.AdWindowsManager;
import com.solmelor.ad.network.request.RequestConfig;
import com.solmelor.stub.AdServerStub;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Runs the ad server stand-in in-process and points the SDK at it, as a game would. */
public abstract class StubServerTest {
	/**
	 * Static, so all tests of a class share one server, and each test's request log is cleared in
	 * pointSdkAtStub.
	 */
	protected static AdServerStub stub;
	protected Activity activity;
	/** what the listeners were told: "init" → "ok" or "code:msg" (a further answer after ", "); "ad1", "ad2" → "ok" or "fail" */
	protected final Map<String, String> told = new ConcurrentHashMap<String, String>();
	/** what an AdListener was told, in order: "show1", "close2", ... */
	protected final List<String> events = new ArrayList<String>();
	/**
	 * Each code is appended as text in call order, so events.toString() reads like [show1, close2]
	 * for the assertions.
	 */
	protected final AdListener listener = new AdListener() {
		public void adShowDialog(int state) {
			events.add("show" + state);
		}

		public void adCloseDialog(int how) {
			events.add("close" + how);
		}
	};

	@BeforeClass
	public static void startStub() throws Exception {
		// Paths.get resolves against the working directory, so tests must run where stubs/data
		// exists.
		stub = AdServerStub.start(0, Paths.get("stubs/data"));
	}

	@AfterClass
	public static void stopStub() {
		stub.stop();
	}

	@Before
	public void pointSdkAtStub() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// NORMAL_IP is cleared so each test starts without the host that an earlier init stored; a
		// successful init sets it again from the answer.
		RequestConfig.SERVER_BASE = stub.base();
		RequestConfig.NORMAL_IP = "";
		// Clearing the log keeps awaitRequest from matching a request from an earlier test.
		stub.requests.clear();
	}

	/** The game screen goes, and its dialogs with it, as destroy() does. */
	@After
	public void closeDialogs() {
		// The manager is a singleton that outlives each activity, so cancelling here keeps one
		// test's dialogs out of the next.
		AdWindowsManager.getInstance().cancelDialog();
	}

	protected void init(String appKey) {
		final CountDownLatch done = new CountDownLatch(1);
		AdDataManagement sdk = AdDataManagement.getInstance();
		sdk.setAppId(appKey);
		sdk.setAppSec("demo_secret");
		sdk.setChannelName("test");
		sdk.setInitListener(new InitListener() {
			public void initSuccess() {
				// merge joins repeated answers with ", ", so a listener called twice shows as, for
				// example, "ok, ok".
				told.merge("init", "ok", (before, now) -> before + ", " + now);
				done.countDown();
			}

			public void initFaile(int code, String msg) {
				told.merge("init", code + ":" + msg, (before, now) -> before + ", " + now);
				done.countDown();
			}
		});
		sdk.init(activity);
		// Waits for the first answer only, up to 10 seconds; a later second answer still merges
		// into told.
		await(done);
	}

	protected void loadAds(String userId) {
		// The latch needs two answers because loadAdData reports once per ad type; each is stored
		// under "ad" plus the type.
		final CountDownLatch done = new CountDownLatch(2);
		AdDataManagement.getInstance().loadAdData(userId, true, activity, new AdDataListener() {
			public void adDataLoadSuccess(int type) {
				told.put("ad" + type, "ok");
				done.countDown();
			}

			public void adDataLoadFaile(int type, String msg) {
				told.put("ad" + type, "fail");
				done.countDown();
			}
		});
		await(done);
	}

	protected static void await(CountDownLatch latch) {
		try {
			// A false result means 10 seconds passed without a count-down; an interrupt is turned
			// into an AssertionError as well.
			assertTrue("timed out", latch.await(10, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the stand-in has seen a request whose line contains the text. */
	protected static void awaitRequest(String text) throws InterruptedException {
		// Up to 100 polls 50 ms apart, about 5 seconds; the log is locked while it is iterated,
		// and the main looper is idled between polls.
		for (int i = 0; i < 100; i++) {
			synchronized (stub.requests) {
				for (String line : stub.requests) {
					if (line.contains(text)) {
						return;
					}
				}
			}
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		throw new AssertionError("no request with " + text + " in " + stub.requests);
	}
}
