/*
 * Exercises the ad dialogs that AdWindowsManager builds: the nine-ad wall, the interstitial
 * poster, and the views behind them. Each test first runs init and loadAds so the singletons hold
 * ads from the in-process server, then shows a dialog. It fetches that dialog with
 * ShadowDialog.getLatestDialog and walks its view tree by child index to click its parts. What the
 * listener was told is read from the shared events list, so each expected string spells the whole
 * order of show and close codes.
 */
package com.solmelor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmelor.ad.datamanager.AdDataManagement;
import com.solmelor.ad.datamanager.AdWindowsManager;
import com.solmelor.ad.entity.AdEntity;
import com.solmelor.ad.image.ImageLoader;
import com.solmelor.ad.widget.SodukuView;
import com.solmelor.ad.widget.TableScreenView;
import com.solmelor.data.StaticParameter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdDialogsTest extends StubServerTest {

	/** The dialog's own view (the mask) and the card inside it */
	private static ViewGroup mask(Dialog dialog) {
		// The content frame's first child is the mask, and tests take the mask's child 0 as the
		// card; every lookup is index based, so a change in the layout's child order breaks them
		// all.
		return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Walks depth-first and appends the text of every TextView in child order into the given list,
	 * then returns that same list; other leaves add nothing. On the wall the count therefore
	 * equals the number of ad names shown, nine here.
	 */
	private static List<String> texts(View view, List<String> into) {
		if (view instanceof TextView) {
			into.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}

	@Test
	public void wallShowsNineAdsReportsExposureAndClosesWithItsButton() throws Exception {
		init("demo_key");
		loadAds("user-1");
		// Clearing the memory cache makes the first image go through a download, so the
		// placeholder check below sees a real replacement rather than a bitmap cached by an
		// earlier test.
		ImageLoader.getInstance().clearMemoryCache();
		AdWindowsManager.getInstance().showSudokuDialog(activity, false, listener);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// show1 is reported by showSudokuDialog itself, before any background request has run.
		assertEquals("[show1]", events.toString());
		List<String> names = texts(mask(dialog), new ArrayList<String>());
		assertEquals(9, names.size());
		assertEquals("Star Farm", names.get(0));
		ViewGroup popup = (ViewGroup) mask(dialog).getChildAt(0);
		// The path popup, child 0 four levels down, then child 1, reaches the first cell's image
		// view; it mirrors the wall's nested layout and must follow any change to it.
		ImageView firstImage = (ImageView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) popup.getChildAt(0))
				.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(1);
		// read before the main looper runs, so the loaded image cannot have replaced it yet
		Object placeholder = firstImage.getDrawable();
		// The exposure report and the type_id request go out in the background; awaitRequest polls
		// the server's log and idles the main looper between polls.
		awaitRequest("event_type=exposure");
		awaitRequest("type_id=1");

		// Polls up to 100 times at 20 ms, about 2 seconds, idling the main looper each time so the
		// loader's posted result can set the drawable.
		for (int i = 0; i < 100 && firstImage.getDrawable() == placeholder; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("the ad's image replaces the placeholder", firstImage.getDrawable() != placeholder);

		// Child 1 of the popup is the close button, which reports close1 and dismisses the dialog.
		popup.getChildAt(1).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("[show1, close1]", events.toString());
	}

	@Test
	public void wallWithNoAdsShowsNothing() {
		// An empty wall list makes showSudokuDialog report show0 and create no dialog, with no
		// init or loadAds needed.
		AdDataManagement.getInstance().setAppWallList(new ArrayList<AdEntity>());
		AdWindowsManager.getInstance().showSudokuDialog(activity, false, listener);
		assertEquals("[show0]", events.toString());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void wallMaskCancelsOnlyWhileCancelable() throws Exception {
		init("demo_key");
		loadAds("user-1");
		AdWindowsManager.getInstance().showSudokuDialog(activity, false, listener);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The cancelable flag is read at click time: the same dialog ignores a mask click while it
		// is false and dismisses once it is set to true, without being shown again.
		AdWindowsManager.getInstance().setCancelable(false);
		mask(dialog).performClick();
		assertTrue(dialog.isShowing());
		AdWindowsManager.getInstance().setCancelable(true);
		mask(dialog).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void interstitialShowsThePosterAndReportsHowItCloses() throws Exception {
		init("demo_key");
		loadAds("user-1");
		AdWindowsManager.getInstance().showInterstitialAdDialog(activity, false, listener);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		awaitRequest("event_type=exposure");
		ViewGroup card = (ViewGroup) mask(dialog).getChildAt(0);
		assertNotNull(((ImageView) card.getChildAt(1)).getDrawable());

		// The back key, sent as a down and an up, reports close0, and the mask click then reports
		// close2; the expected list below fixes that order.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		mask(dialog).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("[show1, close0, close2]", events.toString());

		// A second show on the same manager builds a new dialog; the card's child 1 is its close
		// button, which reports close1.
		AdWindowsManager.getInstance().showInterstitialAdDialog(activity, false, listener);
		dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) mask(dialog).getChildAt(0)).getChildAt(1).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("[show1, close0, close2, show1, close1]", events.toString());
	}

	@Test
	public void viewsBuiltWithoutADialogKeepTheirAdsAndCloseButtons() throws Exception {
		init("demo_key");
		loadAds("user-1");
		// Builds the poster and the wall directly, with null as the third argument and no dialog
		// around them; the poster's close button still reaches the listener, and the wall still
		// shows nine names.
		ViewGroup poster = (ViewGroup) new TableScreenView(activity).getTableScreenView(
				AdDataManagement.getInstance().getInterstitialEntity(), listener, null, activity);
		((ViewGroup) poster.getChildAt(0)).getChildAt(1).performClick();
		assertEquals("[close1]", events.toString());
		View wall = new SodukuView(activity).getSudokuView(AdDataManagement.getInstance().getWallList(), listener,
				null, activity);
		assertEquals(9, texts(wall, new ArrayList<String>()).size());
	}

	@Test
	public void showingAgainKeepsEachOpenDialogWithinReachOfCancelDialog() throws Exception {
		init("demo_key");
		loadAds("user-1");
		AdWindowsManager ads = AdWindowsManager.getInstance();
		// Two rounds show every dialog kind twice. Only the wall, the interstitial and the reward
		// page take the listener, which gives the six show1 events. ShadowDialog must then hold
		// five shown dialogs, and cancelDialog must leave every one of them hidden.
		for (int round = 0; round < 2; round++) {
			ads.showSudokuDialog(activity, false, listener);
			ads.showInterstitialAdDialog(activity, false, listener);
			ads.showRewardDialog(activity, false, listener);
			ads.showActivityFullScreenDialog(activity, false, StaticParameter.related_url);
			assertEquals(1, ads.showSlidActivityDiaLog(activity, false));
		}
		assertEquals("[show1, show1, show1, show1, show1, show1]", events.toString());
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertEquals(5, shown.size());
		ads.cancelDialog();
		for (Dialog dialog : shown) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void interstitialWithNoAdShowsNothing() {
		// A null interstitial entity makes showInterstitialAdDialog report show0.
		AdDataManagement.getInstance().setmInterstitialAdEntity(null);
		AdWindowsManager.getInstance().showInterstitialAdDialog(activity, false, listener);
		assertEquals("[show0]", events.toString());
	}
}
