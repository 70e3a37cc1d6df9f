/*
 * Tests the web-based dialogs: the reward page at AdConstant.h5Url, the full-screen activity page
 * at StaticParameter.related_url, the slide panel, and the AdSdkClient bridge that pages call.
 * WebView loads nothing under Robolectric, so the tests call the WebViewClient and WebChromeClient
 * callbacks by hand. They read what the SDK loads back through getLastLoadedUrl, where a
 * "javascript:" url is the SDK's answer to the page. Helpers find views by type, idle the looper
 * before reading urls, and answer a prompt dialog.
 */
package com.solmelor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.solmelor.ad.config.AdConstant;
import com.solmelor.ad.datamanager.AdWindowsManager;
import com.solmelor.ad.network.request.RequestConfig;
import com.solmelor.ad.widget.LoadingView;
import com.solmelor.client.AdSdkClient;
import com.solmelor.data.StaticParameter;
import com.solmelor.window.BoyaaAdDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdClickTest.LegacyStorageRequest.class)
public class WebDialogsTest extends StubServerTest {

	public static <T extends View> T find(View view, Class<T> type) {
		// Searches depth-first, checking the view itself first, and returns the first match in
		// child order, or null if none matches; with several ImageViews, the first one in the
		// layout is the one tests click.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String lastUrl(WebView web) {
		// Idles first, so a load that the SDK posted to the main looper is counted as the last
		// one.
		ShadowLooper.idleMainLooper();
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The browser's word that the page has loaded: the loading animation stops. */
	static void pageFinished(WebView web) {
		// Reports the last loaded url as finished, the point at which the SDK sends the page its
		// data.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
	}

	/** Waits for what the page is handed from a background request. */
	static String awaitUrl(WebView web, String prefix) throws InterruptedException {
		// Polls up to 100 times at 30 ms; String.valueOf turns a null url into "null", so
		// startsWith cannot throw.
		for (int i = 0; i < 100 && !String.valueOf(lastUrl(web)).startsWith(prefix); i++) {
			Thread.sleep(30);
		}
		assertTrue(lastUrl(web), lastUrl(web).startsWith(prefix));
		return lastUrl(web);
	}

	/** Answers the page's prompt as a user would, and returns what the page then runs. */
	public static String answerPrompt(WebView web, String answer) {
		final String[] confirmed = { null };
		// The receiver records completion, so the test can check that confirming the dialog
		// completed the prompt's result.
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r) {
				confirmed[0] = "done";
			}
		});
		// The prompt message is JSON with a title, return_name and return_method. The SDK shows an
		// alert with a text field and calls return_method with the answer and the name on confirm.
		shadowOf(web).getWebChromeClient().onJsPrompt(web, "", "",
				"{\"title\":\"Your name\",\"return_name\":\"name\",\"return_method\":\"named\"}", result);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		// The root view from the custom panel spans the whole alert, so find reaches the EditText
		// and the first Button in tree order, and that button is the one clicked.
		View form = prompt.findViewById(android.R.id.custom).getRootView();
		find(form, EditText.class).setText(answer);
		find(form, Button.class).performClick();
		assertFalse(prompt.isShowing());
		assertNotNull(confirmed[0]);
		return lastUrl(web);
	}

	@Test
	public void rewardPageLoadsH5UrlHandsItTheInitDataAndCloses() throws Exception {
		init("demo_key");
		// A user id containing an apostrophe checks that the SDK escapes it as \' inside the
		// javascript string.
		com.solmelor.ad.datamanager.AdDataManagement.userId = "O'Neil";
		AdWindowsManager.getInstance().showRewardDialog(activity, false, listener);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("[show1]", events.toString());
		WebView web = find(dialog.findViewById(android.R.id.content), WebView.class);
		assertNotNull(shadowOf(web).getJavascriptInterface(StaticParameter.WebFuncList));
		// Before the looper runs, the last load is the respondInitData call with the init array
		// and the escaped user id; after lastUrl idles the looper, the posted load of the page
		// itself is last.
		shadowOf(web).getWebViewClient().onPageFinished(web, AdConstant.h5Url);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:respondInitData('[\""));
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("' ,'O\\'Neil')"));
		assertEquals("the page it loads", stub.base() + "pages/h5.html", lastUrl(web));

		String next = stub.base() + "pages/h5.html?step=2";
		// A url on the page's own server loads in the view; another site returns true as well but
		// opens as an external activity with the url as its data.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
		assertEquals("its own site loads in the view", next, lastUrl(web));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/win"));
		assertEquals("another site opens in the browser", "http://example.com/win",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// A finished load of a foreign url sends no data, so the last url stays the second page.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://example.com/win");
		assertEquals("and gets no data", next, lastUrl(web));

		// The first ImageView in the dialog is its close button.
		find(dialog.findViewById(android.R.id.content), ImageView.class).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theLoadingAnimationShowsBothHalvesAgainToSpinApart() {
		LoadingView loading = new LoadingView(activity);
		ViewGroup layout = loading.initView();
		// attached, so its steps run, but never drawn, so its animations compute no frames
		org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
		try {
			android.widget.FrameLayout host = new android.widget.FrameLayout(activity);
			host.setVisibility(View.GONE);
			host.addView(layout);
			activity.setContentView(host);
			loading.start();
			ViewGroup frame = (ViewGroup) layout.getChildAt(0);
			// Advances simulated time so the view's delayed steps run: after 1000 ms child 1 is
			// hidden, and after 600 ms more children 0 and 1 are shown again while child 2 is
			// hidden.
			ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
			assertEquals("the halves have merged", View.GONE, frame.getChildAt(1).getVisibility());
			ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
			assertEquals(View.VISIBLE, frame.getChildAt(0).getVisibility());
			assertEquals(View.VISIBLE, frame.getChildAt(1).getVisibility());
			assertEquals(View.GONE, frame.getChildAt(2).getVisibility());
		} finally {
			// Real view animations are a global shadow setting, so they are turned off again even
			// when an assertion fails.
			org.robolectric.shadows.ShadowView.setUseRealViewAnimations(false);
		}
	}

	@Test
	public void rewardPageWithNoUrlShowsNothing() {
		// An empty h5Url makes showRewardDialog report show0 and build no page.
		AdConstant.h5Url = "";
		AdWindowsManager.getInstance().showRewardDialog(activity, false, listener);
		assertEquals("[show0]", events.toString());
	}

	@Test
	public void activityPageLoadsItsUrlAnswersPromptsAndClosesWithBack() throws Exception {
		init("demo_key");
		String url = StaticParameter.related_url + "appid=1";
		AdWindowsManager.getInstance().showActivityFullScreenDialog(activity, false, url);
		// The manager keeps the full-screen dialog in its public dialog field, through which the
		// test reaches the web view.
		BoyaaAdDialog dialog = AdWindowsManager.getInstance().dialog;
		assertTrue(dialog.isShowing());
		WebView web = dialog.getweView();
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		pageFinished(web);

		String js = answerPrompt(web, "O'Neil");
		// The answer goes back through return_method as a JSON string holding return_content and
		// return_name, with the apostrophe escaped.
		assertEquals("javascript:named('{\"return_content\":\"O\\'Neil\",\"return_name\":\"name\"}')", js);

		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The dismissal is seen only after the looper is idled.
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void activityPageShowsNothingWithoutARelatedUrl() {
		// With an empty related_url nothing is shown, whatever url is passed.
		StaticParameter.related_url = "";
		AdWindowsManager.getInstance().showActivityFullScreenDialog(activity, false, "http://127.0.0.1/x");
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aLoadErrorShowsTheErrorPageAndChecksTheServersInTurn() throws Exception {
		init("demo_key");
		AdWindowsManager.getInstance().showActivityFullScreenDialog(activity, false, StaticParameter.related_url);
		WebView web = AdWindowsManager.getInstance().dialog.getweView();
		pageFinished(web);
		// related_url now points at a closed port. After the load error, the SDK shows the asset
		// error page and checks servers in turn, and one check must reach the test server as a GET
		// of its root.
		StaticParameter.related_url = "http://127.0.0.1:1/";
		// Clearing the log here means only a check made after the error can satisfy awaitRequest.
		stub.requests.clear();
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", StaticParameter.related_url);
		assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
		awaitRequest("GET / {}");
	}

	@Test
	public void slidePanelDocksTheRelatedPageAndCanBeClosed() {
		init("demo_key");
		assertEquals(1, AdWindowsManager.getInstance().showSlidActivityDiaLog(activity, false));
		Dialog dialog = ShadowDialog.getLatestDialog();
		View panel = dialog.findViewById(android.R.id.content);
		WebView web = find(panel, WebView.class);
		// The panel loads the related page with appid, mid set to the user id, sdk_version and
		// act=summer in its query.
		assertEquals(stub.base() + "pages/activity.html?appid=" + StaticParameter.appid + "&mid="
				+ com.solmelor.ad.datamanager.AdDataManagement.userId + "&sdk_version=" + RequestConfig.SDK_VERSION
				+ "&act=summer", lastUrl(web));
		find(panel, ImageView.class).performClick();
		assertFalse(dialog.isShowing());

		StaticParameter.related_url = "";
		// showSlidActivityDiaLog returns 1 when the panel is shown and 0 when related_url is
		// empty.
		assertEquals(0, AdWindowsManager.getInstance().showSlidActivityDiaLog(activity, false));
	}

	@Test
	public void theBridgeCommandsReachTheirParts() throws Exception {
		init("demo_key");
		loadAds("user-1");
		AdWindowsManager.getInstance().showActivityFullScreenDialog(activity, false, StaticParameter.related_url);
		BoyaaAdDialog dialog = AdWindowsManager.getInstance().dialog;
		WebView web = dialog.getweView();
		pageFinished(web);
		// The bridge object is registered under WebFuncList; goTo takes a JSON command whose
		// method field picks the action.
		AdSdkClient client = (AdSdkClient) shadowOf(web).getJavascriptInterface(StaticParameter.WebFuncList);

		// The http command sends params to the url in the background and answers through
		// respondHttpRuslt with the callback name and the response JSON.
		client.goTo("{\"method\":\"http\",\"url\":\"" + stub.base() + "universal/event\",\"params\":{\"event_type\":\"page\"},\"callback\":\"shown\"}");
		awaitUrl(web, "javascript:respondHttpRuslt('shown','{\"code\":0");
		awaitRequest("event_type=page");

		client.goTo("{\"method\":\"initData\"}");
		awaitUrl(web, "javascript:respondInitData('[");

		client.goTo("{\"method\":\"refresh\"}");
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// Two history entries give goBack a page to return to, so the call counts once.
		shadowOf(web).pushEntryToHistory(stub.base() + "pages/h5.html");
		shadowOf(web).pushEntryToHistory(StaticParameter.related_url);
		client.goTo("{\"method\":\"goBack\"}");
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		// The download command shows a toast made of the name followed by
		// AdConstant.netDowning_en.
		client.goTo("{\"method\":\"download\",\"name\":\"Tile Match\"}");
		ShadowLooper.idleMainLooper();
		assertEquals("Tile Match" + AdConstant.netDowning_en, ShadowToast.getTextOfLatestToast());

		final String[] gold = { null };
		// The gold command hands its type and data to the GetGoldListener set on the manager, here
		// as "1:100".
		AdWindowsManager.getInstance().setmGoldListener(new AdWindowsManager.GetGoldListener() {
			public void getGoldState(int type, String data) {
				gold[0] = type + ":" + data;
			}
		});
		client.goTo("{\"method\":\"gold\",\"type\":1,\"data\":\"100\"}");
		ShadowLooper.idleMainLooper();
		assertEquals("1:100", gold[0]);

		// A console message that carries a clientSdk object is handled like a goTo call, and close
		// dismisses the full-screen dialog.
		shadowOf(web).getWebChromeClient().onConsoleMessage("{\"clientSdk\":{\"method\":\"close\"}}", 1, "page");
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());

		AdWindowsManager.getInstance().showRewardDialog(activity, false, listener);
		pageFinished(find(AdWindowsManager.getInstance().rewardDia.findViewById(android.R.id.content), WebView.class));
		// The same client object taken from the full-screen page also closes the reward dialog,
		// which the manager keeps in its public rewardDia field.
		client.goTo("{\"method\":\"closeReward\"}");
		ShadowLooper.idleMainLooper();
		assertFalse(AdWindowsManager.getInstance().rewardDia.isShowing());
	}
}
