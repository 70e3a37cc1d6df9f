package com.solmelor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.solmelor.ad.Abstractlistener.InitListener;
import com.solmelor.ad.datamanager.AdDataManagement;
import com.solmelor.ad.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

	@Test
	public void initWithEmptySecretFailsWithCodeOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] code = { -1 };
		AdDataManagement sdk = AdDataManagement.getInstance();
		sdk.setAppId("demo_key");
		sdk.setAppSec("");
		sdk.setInitListener(new InitListener() {
			public void initSuccess() {
			}

			public void initFaile(int c, String msg) {
				code[0] = c;
			}
		});
		sdk.init(activity);
		assertEquals(1, code[0]);
		assertNotNull(ResourceUtil.getImageFromAssetsFile(activity, "image/poster_close.png"));
	}
}
