/*
 * Covers AdDataManagement.init against the server. An empty secret fails at once with code 1. A
 * known key fills InitEntity and the RequestConfig and AdConstant statics from the answer and
 * starts FloatWindowService. An unknown key or a wrong base url fails through initFaile. It also
 * pins how RequestConfig.createApi signs a request and checks that an install referrer broadcast
 * lands in shared preferences; outcomes are read from the told map.
 */
package com.solmelor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solmelor.ad.config.AdConstant;
import com.solmelor.ad.datamanager.AdDataManagement;
import com.solmelor.ad.entity.InitEntity;
import com.solmelor.ad.network.request.RequestConfig;
import com.solmelor.ad.service.FloatWindowService;
import com.solmelor.ad.util.EncryptionUtil;
import com.solmelor.ad.util.SharePerenceUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends StubServerTest {

	@Test
	public void initWithEmptySecretFailsWithCodeOne() {
		// With an empty secret, init calls initFaile before returning, so told is read at once
		// without a latch.
		AdDataManagement.getInstance().setAppSec("");
		AdDataManagement.getInstance().setInitListener(new com.solmelor.ad.Abstractlistener.InitListener() {
			public void initSuccess() {
				told.put("init", "ok");
			}

			public void initFaile(int code, String msg) {
				told.put("init", code + ":" + msg);
			}
		});
		AdDataManagement.getInstance().init(activity);
		assertTrue(told.get("init").startsWith("1:"));
	}

	@Test
	public void initFillsTheInitDataAndReportsActivationOnce() throws Exception {
		init("demo_key");
		assertEquals("ok", told.get("init"));
		InitEntity entity = AdDataManagement.getInstance().getmInitEntity();
		assertEquals(1001, entity.getApp_id());
		assertEquals("imei", entity.getReport_mode());
		assertEquals(2, entity.getAd_types().length);
		// Both request hosts come from the init answer and equal the server's base, so later
		// requests reach the same server.
		assertEquals(stub.base(), RequestConfig.NORMAL_IP);
		assertEquals(stub.base(), RequestConfig.ACTIVE_IP);
		assertEquals(stub.base() + "images/icon_normal.png", AdConstant.serverIconUrl);
		assertEquals(stub.base() + "pages/h5.html", AdConstant.h5Url);
		assertTrue(FloatWindowService.firstServerTime > 1500000000000L);
		// init starts FloatWindowService, and the first service the activity started must be that
		// one.
		Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());

		// The install report is sent in the background and is_first is cleared after it, so the
		// loop polls up to 100 times at 50 ms.
		awaitRequest("/universal/device/install");
		for (int i = 0; i < 100 && SharePerenceUtil.getBooleanValue(activity, "is_first"); i++) {
			Thread.sleep(50);
		}
		assertFalse(SharePerenceUtil.getBooleanValue(activity, "is_first"));
	}

	@Test
	public void initWithAnUnknownAppKeyOrAMissingServerFailsOnce() throws Exception {
		init("nobody");
		// remove empties the key, so the second init's answer is compared alone rather than merged
		// after ", ".
		assertEquals("10001:unknown app_key", told.remove("init"));

		// A base under "missing/" gets no valid answer; the 200 ms sleep leaves time for a second
		// failure to merge in and break the exact match, so exactly one "-2:request error" is
		// required.
		RequestConfig.SERVER_BASE = stub.base() + "missing/";
		init("demo_key");
		Thread.sleep(200);
		assertEquals("-2:request error", told.get("init"));
	}

	@Test
	public void createApiSignsSortedParametersWithTheSecret() throws Exception {
		// createApi adds app_key, channel_name, timestamp and version to the given map, which is
		// why timestamp is read back from params below, then sorts all keys and appends sn.
		AdDataManagement.getInstance().setAppId("k");
		AdDataManagement.getInstance().setAppSec("secret");
		AdDataManagement.getInstance().setChannelName("ch");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("zeta", "a b");
		params.put("ad_info", "[{\"x\":1}]");
		String url = RequestConfig.createApi("http://h/", "m", params);

		// Takes the query between the path and sn; stripping each "=value" leaves the keys in
		// written order, which must be alphabetical.
		String query = url.substring("http://h/m?".length(), url.indexOf("&sn="));
		String[] keys = query.replaceAll("=[^&]*", "").split("&");
		assertEquals("[ad_info, app_key, channel_name, timestamp, version, zeta]", java.util.Arrays.toString(keys));
		// In the url, ad_info's value is url-encoded while zeta keeps its raw space.
		assertTrue(query.contains("ad_info=" + URLEncoder.encode("[{\"x\":1}]", "UTF-8")));
		assertTrue(query.contains("zeta=a b"));
		// sn is the md5 of the url-encoded plain sorted string with "," and the secret appended,
		// where the plain string uses raw values for every key.
		String plain = "ad_info=[{\"x\":1}]&app_key=k&channel_name=ch&timestamp=" + params.get("timestamp")
				+ "&version=" + RequestConfig.SDK_VERSION + "&zeta=a b";
		assertEquals(EncryptionUtil.md5(URLEncoder.encode(plain, "UTF-8") + ",secret"),
				url.substring(url.indexOf("&sn=") + 4));
	}

	@Test
	public void installReferrerIsStoredForTheActivationReport() {
		// The broadcast is limited to this package; after the looper runs, the referrer extra is
		// stored unchanged under "referrer".
		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(activity.getPackageName()).putExtra("referrer", "click_id=7&token=t"));
		ShadowLooper.idleMainLooper();
		assertEquals("click_id=7&token=t", SharePerenceUtil.getStringValue(activity, "referrer"));
	}
}
