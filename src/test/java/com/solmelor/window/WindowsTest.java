/*
 * Robolectric tests for the popup web windows (HuodongPopuWindow and its Left, Sub and LeftRelated
 * forms), the progress, confirm and web dialogs, and the ad manager's dialogs, with every page URL
 * pointing at the stub server's base address. settings() rewrites the static StaticParameter state
 * before each test. Each test shows a window, then idles the main looper so animations and posted
 * work finish. It then drives the WebView shadow's clients directly to imitate page loads, link
 * clicks, back keys and bridged client commands. Whether a window is attached is judged by the
 * number of children under android.R.id.content, and how often it closed by the closed and
 * singleClosed counters.
 */
package com.solmelor.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.solmelor.ad.StubServerTest;
import com.solmelor.ad.WebDialogsTest;
import com.solmelor.ad.datamanager.AdDataManagement;
import com.solmelor.ad.network.request.RequestConfig;
import com.solmelor.ad.util.ScreenAdapterUtil;
import com.solmelor.client.Client;
import com.solmelor.data.StaticParameter;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WindowsTest extends StubServerTest {
	/**
	 * Left empty and handed to every window constructor.
	 */
	private final HashMap<String, HashMap<String, Integer>> map = new HashMap<String, HashMap<String, Integer>>();
	/**
	 * Query suffix the windows are expected to append, built in settings() from appid "1", user id
	 * "u9" and the SDK version, for example "appid=1&mid=u9&sdk_version=" plus that version.
	 */
	private String parts;
	/**
	 * Incremented by StaticParameter.close, so a test can assert that a window closed exactly
	 * once.
	 */
	private int closed;
	/**
	 * Incremented by StaticParameter.single_close, which the framed Sub and LeftRelated windows
	 * call instead of close.
	 */
	private int singleClosed;

	/**
	 * StaticParameter fields are static, so every value the windows read is set again here to keep
	 * tests from depending on one another; both huodongUrl and related_url end in "?" so the
	 * expected URLs are plain concatenations.
	 */
	@Before
	public void settings() {
		ScreenAdapterUtil.init(activity.getResources().getDisplayMetrics());
		StaticParameter._context = activity;
		StaticParameter.appid = "1";
		StaticParameter.huodongUrl = stub.base() + "pages/activity.html?";
		StaticParameter.related_url = stub.base() + "pages/activity.html?";
		StaticParameter.related_act = "&act=summer";
		StaticParameter.is_close_huodong = false;
		StaticParameter.isfullscreen = false;
		StaticParameter.loading_dialog_show_anim = -1;
		StaticParameter.close = () -> closed++;
		StaticParameter.single_close = () -> singleClosed++;
		AdDataManagement.userId = "u9";
		parts = "appid=1&mid=u9&sdk_version=" + RequestConfig.SDK_VERSION;
	}

	/**
	 * Advances the main looper by one second of simulated time so show and close animations and
	 * delayed posts complete before the next assertion.
	 */
	private static void animate() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/**
	 * A shown window adds one child here and a closed one removes it, which the tests compare with
	 * a count taken beforehand.
	 */
	private ViewGroup content() {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	/** The back key reaches the web view's key listener, as the browser hands it on. */
	private static void back(View view) {
		// The listener is read through View's internal mListenerInfo and mOnKeyListener fields
		// because View offers no getter, then called with a back key-down; idling afterwards runs
		// any work the listener posted.
		View.OnKeyListener listener = ReflectionHelpers.getField(
				ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
		listener.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Empty URL and "m1" as arguments; animate() lets the show animation end so the window is
	 * fully attached before the caller inspects it.
	 */
	private HuodongPopuWindow openHuodong() {
		HuodongPopuWindow window = new HuodongPopuWindow(activity, "", "m1", map);
		window.show("", "m1");
		animate();
		return window;
	}

	@Test
	public void huodongWindowLoadsWithTheProgressDialogAndClosesOnTheSecondBack() {
		int before = content().getChildCount();
		HuodongPopuWindow window = openHuodong();
		assertEquals(before + 1, content().getChildCount());
		WebView web = window.getHelpWebView();
		assertEquals(StaticParameter.huodongUrl + parts, shadowOf(web).getLastLoadedUrl());
		assertTrue(StaticParameter.isHuodongWindow);
		// While open, the window is registered under key 11 in PopupwindowManager; closing must
		// clear that slot.
		assertSame(window, PopupwindowManager.getInstance().getPopupWindow(11));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Calling onPageFinished by hand stands in for the page finishing its load, which must
		// dismiss the progress dialog.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertFalse(progress.isShowing());

		// The first back only shows close_webview_toast and leaves the window attached; the second
		// back closes it.
		back(web);
		assertEquals(StaticParameter.close_webview_toast, ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, content().getChildCount());
		back(web);
		animate();
		assertEquals(before, content().getChildCount());
		assertEquals(1, closed);
		assertFalse(StaticParameter.isHuodongWindow);
		assertNull(PopupwindowManager.getInstance().getPopupWindow(11));
		// A second close on an already closed window returns false and, as the count below shows,
		// does not call the close callback again.
		assertFalse(window.close(StaticParameter.huodong_anim_out));
		animate();
		assertEquals(1, closed);
	}

	@Test
	public void theProgressDialogsButtonClosesTheWindowBeingLoaded() {
		int before = content().getChildCount();
		openHuodong();
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		// The progress dialog's only Button is found by searching its decor view; clicking it
		// closes the window still loading.
		Button cancel = WebDialogsTest.find(progress.getWindow().getDecorView(), Button.class);
		cancel.performClick();
		animate();
		assertFalse(progress.isShowing());
		assertEquals(before, content().getChildCount());
	}

	@Test
	public void progressDialogShowsOnItsOwn() {
		BoyaaProgressDialog dialog = BoyaaProgressDialog.show(activity, "loading");
		assertTrue(dialog.isShowing());
	}

	@Test
	public void aClientApiLinkClosesTheWindow() {
		int before = content().getChildCount();
		HuodongPopuWindow window = openHuodong();
		WebView web = window.getHelpWebView();
		String link = "boyaa-client-api:open?from=page&jump=shop&jump_param=7";
		// Returning true means the client handled the link itself; for this scheme the window
		// closes instead of loading it, for both Huodong and LeftHuodong.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		animate();
		assertEquals(before, content().getChildCount());

		LeftHuodongPopuWindow left = new LeftHuodongPopuWindow(activity, stub.base() + "pages/activity.html?x=1", "m1", map);
		left.show("", "m1");
		animate();
		assertTrue(shadowOf(left.getHelpWebView()).getWebViewClient().shouldOverrideUrlLoading(left.getHelpWebView(), link));
		animate();
		assertEquals(before, content().getChildCount());
	}

	/** A link to another site opens in the browser; one to the page's own site still loads in its view. */
	private void opensOnlyItsOwnSite(WebView web) {
		String inside = stub.base() + "pages/h5.html";
		String before = shadowOf(web).getLastLoadedUrl();
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/page"));
		assertEquals(before, shadowOf(web).getLastLoadedUrl());
		assertEquals("http://example.com/page", shadowOf(activity).getNextStartedActivity().getDataString());
		if (shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, inside)) {
			assertEquals(inside, shadowOf(web).getLastLoadedUrl());
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void linksToOtherSitesLeaveTheBridgedViewsForTheBrowser() {
		opensOnlyItsOwnSite(openHuodong().getHelpWebView());
		LeftHuodongPopuWindow left = new LeftHuodongPopuWindow(activity, stub.base() + "pages/activity.html?x=1", "m1", map);
		left.show("", "m1");
		animate();
		opensOnlyItsOwnSite(left.getHelpWebView());
		// Unlike the other windows, the Sub window is checked without idling the looper after
		// show.
		SubHuodongPopuWindow sub = new SubHuodongPopuWindow(activity, "id=5", "m1", 2, map);
		sub.show("", "m1");
		opensOnlyItsOwnSite(sub.getHelpWebView());
		LeftRelatedHuodongPopuWindow related = new LeftRelatedHuodongPopuWindow(activity, stub.base() + "r?x=1", "u9", map);
		related.show("", "m1");
		opensOnlyItsOwnSite(related.getHelpWebView());

		// The two ad dialogs need the SDK set up with "demo_key" first; the slide dialog's WebView
		// is found by searching the latest dialog's content view.
		init("demo_key");
		com.solmelor.ad.datamanager.AdWindowsManager ads = com.solmelor.ad.datamanager.AdWindowsManager.getInstance();
		ads.showActivityFullScreenDialog(activity, false, StaticParameter.related_url);
		opensOnlyItsOwnSite(ads.dialog.getweView());
		ads.showSlidActivityDiaLog(activity, false);
		opensOnlyItsOwnSite(WebDialogsTest.find(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), WebView.class));
	}

	@Test
	public void clientCommandsRefreshGoBackAndCloseTheOpenWindow() {
		int before = content().getChildCount();
		HuodongPopuWindow window = openHuodong();
		WebView web = window.getHelpWebView();
		// The page's bridge object is looked up under the name StaticParameter.WebFuncList; goTo
		// takes a JSON command whose "method" picks the action.
		Client client = (Client) shadowOf(web).getJavascriptInterface(StaticParameter.WebFuncList);
		client.goTo("{\"method\":\"refresh\"}");
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// Two history entries are pushed so the window has a page to go back to when goBack
		// arrives.
		shadowOf(web).pushEntryToHistory(stub.base() + "pages/h5.html");
		shadowOf(web).pushEntryToHistory(StaticParameter.huodongUrl);
		client.goTo("{\"method\":\"goBack\"}");
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// The same commands also arrive as console messages wrapped in a "clientSdk" object; here
		// "close" removes the window.
		shadowOf(web).getWebChromeClient().onConsoleMessage("{\"clientSdk\":{\"method\":\"close\"}}", 1, "page");
		ShadowLooper.idleMainLooper();
		animate();
		assertEquals(before, content().getChildCount());
	}

	@Test
	public void aPromptsAnswerReachesThePage() {
		HuodongPopuWindow window = openHuodong();
		String js = WebDialogsTest.answerPrompt(window.getHelpWebView(), "O'Neil");
		// The apostrophe in the answer is escaped with a backslash so it survives inside the
		// single-quoted JavaScript string: O'Neil becomes O\'Neil.
		assertEquals("javascript:named('{\"return_content\":\"O\\'Neil\",\"return_name\":\"name\"}')", js);
	}

	@Test
	public void theBackButtonOf9300AndTheDialogOf9802CloseTheWindow() {
		// The window's layout depends on appid: with "9300" the back button is child 1 of the
		// window's root view.
		StaticParameter.appid = "9300";
		int before = content().getChildCount();
		openHuodong();
		ImageView backButton = (ImageView) ((ViewGroup) content().getChildAt(before)).getChildAt(1);
		backButton.performClick();
		animate();
		assertEquals(before, content().getChildCount());

		StaticParameter.appid = "9802";
		openHuodong();
		Dialog dialog = null;
		// With appid "9802" the window lives in a BoyaaWebViewDialog; the loop keeps the last such
		// dialog shown.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof BoyaaWebViewDialog) {
				dialog = d;
			}
		}
		// As with the web view's back key, the first back leaves the dialog showing and only the
		// second dismisses it.
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isShowing());
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		animate();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void leftHuodongLoadsItsUrlAndDisplaysTheHuodongUrl() {
		int before = content().getChildCount();
		LeftHuodongPopuWindow window = new LeftHuodongPopuWindow(activity, stub.base() + "pages/activity.html?x=1", "m1", map);
		window.show("", "m1");
		animate();
		WebView web = window.getHelpWebView();
		// The URL already has a query ("?x=1"), so parts is joined with "&"; display() then
		// switches the view to huodongUrl plus parts.
		assertEquals(stub.base() + "pages/activity.html?x=1&" + parts, shadowOf(web).getLastLoadedUrl());
		window.display();
		ShadowLooper.idleMainLooper();
		assertEquals(StaticParameter.huodongUrl + parts, shadowOf(web).getLastLoadedUrl());
		// close returns true the first time and false afterwards, with the close callback called
		// only once.
		assertTrue(window.close(StaticParameter.huodong_anim_out));
		animate();
		assertEquals(before, content().getChildCount());
		assertEquals(1, closed);
		assertFalse(window.close(StaticParameter.huodong_anim_out));
		animate();
		assertEquals(1, closed);
	}

	/** Three pages deep: the back key, then goBack(), each return one page. */
	private static void goesBackTwice(com.solmelor.base.PopupWindowBase window, WebView web) {
		shadowOf(web).pushEntryToHistory("page-a");
		shadowOf(web).pushEntryToHistory("page-b");
		shadowOf(web).pushEntryToHistory("page-c");
		back(web);
		window.goBack();
		ShadowLooper.idleMainLooper();
		assertEquals(2, shadowOf(web).getGoBackInvocations());
		assertEquals("page-a", web.getUrl());
	}

	@Test
	public void framedWindowsLoadTheirUrlsAndCloseWithTheCancelButton() {
		int before = content().getChildCount();
		SubHuodongPopuWindow sub = new SubHuodongPopuWindow(activity, "id=5", "m1", 2, map);
		sub.show("", "m1");
		// The Sub window builds its URL from related_url, its own query "id=5", the SDK version
		// and related_act, without the appid and mid that parts carries.
		assertEquals(StaticParameter.related_url + "id=5&sdk_version=" + RequestConfig.SDK_VERSION + "&act=summer",
				shadowOf(sub.getHelpWebView()).getLastLoadedUrl());
		goesBackTwice(sub, sub.getHelpWebView());
		// The cancel button is child 1 of the frame, which is child 0 of the window's root;
		// clicking it calls single_close rather than close.
		ViewGroup frame = (ViewGroup) ((ViewGroup) content().getChildAt(before)).getChildAt(0);
		frame.getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(before, content().getChildCount());
		assertEquals(1, singleClosed);

		LeftRelatedHuodongPopuWindow related = new LeftRelatedHuodongPopuWindow(activity, stub.base() + "r?x=1", "u9", map);
		related.show("", "m1");
		assertEquals(stub.base() + "r?x=1&" + parts, shadowOf(related.getHelpWebView()).getLastLoadedUrl());
		goesBackTwice(related, related.getHelpWebView());
		// After goesBackTwice the history is at its first entry, so this back closes the window,
		// raising singleClosed to 2.
		back(related.getHelpWebView());
		assertEquals(before, content().getChildCount());
		assertEquals(2, singleClosed);
	}

	@Test
	public void confirmDialogsShowTheirAlerts() {
		BoyaaConfirmDialog confirm = new BoyaaConfirmDialog(activity);
		confirm.set_title("Title");
		confirm.set_content("Body");
		confirm.show();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		// BoyaaConfirmDialog.is_showing is a static flag set while the alert is open and cleared
		// by the positive button.
		assertTrue(BoyaaConfirmDialog.is_showing);
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(BoyaaConfirmDialog.is_showing);

		WXConfirmDialog wx = new WXConfirmDialog(activity);
		wx.set_title("WX");
		wx.show();
		alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("WX", shadowOf(alert).getTitle().toString());
		// The WX dialog's positive button starts an ACTION_VIEW intent.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("android.intent.action.VIEW", shadowOf(activity).getNextStartedActivity().getAction());
	}
}
