/*
 * Robolectric tests of AdDataManagement against the stub server. They check that loading fills the
 * wall and the interstitial, that a load after NORMAL_IP is cleared runs init again, that a load
 * fails when the wall is empty, and that an ad event reaches the event path. The assertions read
 * the told map under the keys ad1 and ad2, whose values are ok or fail.
 */
package com.solmelor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.solmelor.ad.datamanager.AdDataManagement;
import com.solmelor.ad.entity.AdEntity;
import com.solmelor.ad.network.ResponseListener;
import com.solmelor.ad.network.ResponseResult;
import com.solmelor.ad.network.request.RequestConfig;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdDataTest extends StubServerTest {

	@Test
	public void loadAdDataFillsTheWallAndTheInterstitial() throws Exception {
		init("demo_key");
		loadAds("user-1");
		assertEquals("ok", told.get("ad1"));
		assertEquals("ok", told.get("ad2"));
		List<AdEntity> wall = AdDataManagement.getInstance().getWallList();
		// The fixture for demo_key serves nine wall ads, the first with the name checked below.
		assertEquals(9, wall.size());
		assertEquals("Star Farm", wall.get(0).getName());
		assertEquals(stub.base() + "images/ad1.png", wall.get(0).getMdpiImageurl());
		AdEntity poster = AdDataManagement.getInstance().getInterstitialEntity();
		assertEquals("Dragon Saga", poster.getName());
		assertEquals(201, poster.getAdgroup_id());
		// Loading also sends a device and user request whose body starts with the app key and user
		// id.
		awaitRequest("/universal/device/user {app_key=demo_key, app_user_id=user-1");
	}

	@Test
	public void loadAdDataBeforeInitRepeatsInitFirst() {
		init("demo_key");
		// Clearing NORMAL_IP before loading makes the load run init again, which sets it back to
		// the stub address.
		RequestConfig.NORMAL_IP = "";
		loadAds("user-2");
		assertEquals("ok", told.get("ad1"));
		assertEquals(stub.base(), RequestConfig.NORMAL_IP);

		RequestConfig.NORMAL_IP = "";
		// With NORMAL_IP empty and a base address the stub does not serve, the repeated init
		// fails. The latch opens only if the listener's failure method is called.
		RequestConfig.SERVER_BASE = stub.base() + "missing/";
		final CountDownLatch failed = new CountDownLatch(1);
		AdDataManagement.getInstance().loadAdData("user-2", true, activity, new com.solmelor.ad.Abstractlistener.AdDataListener() {
			public void adDataLoadSuccess(int type) {
			}

			public void adDataLoadFaile(int type, String msg) {
				failed.countDown();
			}
		});
		await(failed);
	}

	@Test
	public void anEmptyWallIsAFailure() {
		// This key's fixture has an interstitial but no wall ads, so only the wall load is
		// reported as failed.
		init("interstitial_only_key");
		loadAds("user-3");
		assertEquals("fail", told.get("ad1"));
		assertEquals("ok", told.get("ad2"));
	}

	@Test
	public void reportAdEventReachesTheEventPath() throws Exception {
		init("demo_key");
		loadAds("user-4");
		final CountDownLatch done = new CountDownLatch(1);
		final ResponseResult[] answer = new ResponseResult[1];
		// The report covers only the first wall ad, encoded by RequestConfig.getReportData.
		String data = RequestConfig.getReportData(AdDataManagement.getInstance().getWallList().subList(0, 1));
		AdDataManagement.getInstance().reportAdEvent("click", data, activity, new ResponseListener<ResponseResult>() {
			public void onSuccess(ResponseResult result) {
				answer[0] = result;
				done.countDown();
			}

			public void onError(ResponseResult result) {
				done.countDown();
			}
		});
		// Both success and error open the latch, so the non-null answer is what shows that the
		// report succeeded.
		await(done);
		assertNotNull(answer[0]);
		// The request must carry both the ad's campaign id in its ad_info and event_type=click.
		awaitRequest("/universal/event {ad_info=[{\"adcampaign_id\":\"c1\"");
		awaitRequest("event_type=click");
	}
}
