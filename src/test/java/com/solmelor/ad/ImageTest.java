/*
 * Covers the image path. ImageLoader downloads into an ImageView and keeps a memory cache, and the
 * GIF path writes the file into CacheSdcard.IMAGE_PATH before showing it. It also covers
 * ImageCache's sd-card copy, the age cut-off in FileUtil.deleteImage, and text scaling in
 * JSONParseLayout. Loads finish on background threads and post to the main looper, so results are
 * polled with waitFor. Two tests change static state, IMAGE_PATH and the screen size, and put it
 * back because later tests share it.
 */
package com.solmelor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.solmelor.ad.image.GifLoadTask;
import com.solmelor.ad.image.GifLoadingEntity;
import com.solmelor.ad.image.ImageLoader;
import com.solmelor.ad.image.ImageLoaderEngine;
import com.solmelor.ad.network.HttpWorkerFactory;
import com.solmelor.ad.util.CacheSdcard;
import com.solmelor.ad.util.EncryptionUtil;
import com.solmelor.ad.util.FileUtil;
import com.solmelor.ad.util.ImageCache;
import com.solmelor.ad.util.ScreenAdapterUtil;
import com.solmelor.ad.widget.BoyaaGifImageView;
import com.solmelor.base.JSONParseLayout;
import com.solmelor.data.StaticParameter;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImageTest extends StubServerTest {

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Polls up to 200 times at 20 ms, about 4 seconds, idling the main looper each time, then
		// asserts once more.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	@Test
	public void loadFetchesTheImageSetsItOnTheViewAndKeepsItInMemory() throws Exception {
		final ImageView view = new ImageView(activity);
		String url = stub.base() + "images/ad2.png";
		ImageLoader.getInstance().initDefault();
		ImageLoader.getInstance().load(url, view);
		waitFor(() -> view.getDrawable() != null);
		// The asserted width must match the file served under images/ad2.png, so the bitmap set on
		// the view is the decoded download.
		assertEquals(130, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

		// Clearing the request log here means the final awaitRequest is met only by a new download
		// after the memory cache is cleared, not by the first one.
		stub.requests.clear();
		ImageView again = new ImageView(activity);
		ImageLoader.getInstance().load(url, again);
		assertNotNull("served from the memory cache at once", again.getDrawable());
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().load(url, new ImageView(activity));
		awaitRequest("/images/ad2.png");
	}

	@Test
	public void aGifIsWrittenToTheCacheUnderTheMd5OfItsUrlAndShown() throws Exception {
		final BoyaaGifImageView view = new BoyaaGifImageView(activity);
		String url = stub.base() + "images/icon_press.png";
		// The cached file is named by the md5 of the full url appended directly to IMAGE_PATH,
		// which is why IMAGE_PATH must end with a separator, as asserted below.
		final File cached = new File(CacheSdcard.IMAGE_PATH + EncryptionUtil.md5(url));
		ImageLoader.getInstance().load(url, view, 0, 1);
		waitFor(() -> view.getDrawable() != null);
		assertTrue(cached.isFile());
		assertTrue(CacheSdcard.IMAGE_PATH.endsWith(File.separator));

		final String[] told = { null };
		String folder = CacheSdcard.IMAGE_PATH;
		// Points IMAGE_PATH at a folder that does not exist so writing the GIF fails; the finally
		// block restores it for every later test.
		CacheSdcard.IMAGE_PATH = folder + "unmounted" + File.separator;
		try {
			GifLoadingEntity entity = new GifLoadingEntity(url, view, new ImageLoader.GifLoadListener() {
				public void onSuccess(String uri, BoyaaGifImageView imageView, String path, int imageType) {
					told[0] = "shown " + path;
				}

				public void onError(com.solmelor.ad.network.Error error) {
					told[0] = "error";
				}
			}, new ReentrantLock(), 1);
			// Runs the task on this thread with null as its second argument; the listener's answer
			// is posted to the main looper, so the looper is idled before told is read.
			new GifLoadTask(entity, null, new ImageLoaderEngine(), HttpWorkerFactory.createHttpWorker()).run();
			ShadowLooper.idleMainLooper();
			assertEquals("a gif that could not be written is no success", "error", told[0]);
		} finally {
			CacheSdcard.IMAGE_PATH = folder;
		}
	}

	@Test
	public void theSdCardCacheKeepsDownloadsUntilDeleteImageClearsOldFiles() throws Exception {
		final String url = stub.base() + "images/ad3.png";
		ScreenAdapterUtil.init(activity.getResources().getDisplayMetrics());
		// The first call, with true, starts the fetch; the test waits until the card holds a
		// readable copy, and the second call, with false, must then return it.
		new ImageCache().loadBitmap(url, 0, true);
		waitFor(() -> {
			try {
				return CacheSdcard.getBitmap(url) != null;
			} catch (RuntimeException halfWritten) {
				return false;
			}
		});
		Bitmap fromCard = new ImageCache().loadBitmap(url, 0, false);
		assertNotNull(fromCard);

		final File file = new File(CacheSdcard.IMAGE_PATH + CacheSdcard.getIMageName(url));
		// With an age limit of 3600, a file just written stays, while the same file backdated by
		// 7200 seconds is removed; deletion runs in the background, hence the sleep and the poll.
		FileUtil.deleteImage(3600);
		Thread.sleep(200);
		assertTrue("a fresh file stays", file.isFile());
		file.setLastModified(System.currentTimeMillis() - 7200 * 1000L);
		FileUtil.deleteImage(3600);
		waitFor(() -> !file.exists());
		assertFalse(file.exists());
	}

	@Test
	public void textSizesScaleWithTheScreen() {
		// At 2560 by 1440, "10|auto" gives 20 and "80|auto" gives 160, twice their values, while
		// plain "10" stays 10 and bare "auto" gives default_textsize. The screen is set back to
		// 1280 by 720 afterwards for later tests.
		StaticParameter.screen_width = 2560;
		StaticParameter.screen_height = 1440;
		JSONParseLayout layout = new JSONParseLayout(activity);
		assertEquals(20f, layout.getTextSize("10|auto"), 0.01f);
		assertEquals(10f, layout.getTextSize("10"), 0.01f);
		assertEquals(StaticParameter.default_textsize, layout.getTextSize("auto"), 0.01f);
		assertEquals(160, layout.getRealSize("80|auto", 0));
		StaticParameter.screen_width = 1280;
		StaticParameter.screen_height = 720;
	}
}
