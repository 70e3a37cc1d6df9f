/*
 * Builds the query-string pieces appended to the activity page address from the app id, the
 * current ad user id and the SDK version. getInstance keeps one lazily created object and ignores
 * its context. Each getBoyaaData call returns a new BoyaaData that reads the values at call time.
 */
package com.solmelor.data;

import android.content.Context;

import com.solmelor.ad.datamanager.AdDataManagement;
import com.solmelor.ad.network.request.RequestConfig;

/**
 * 活动页地址后拼接的参数
 */
public class BoyaaAPI {
	private static BoyaaAPI instance;

	public static BoyaaAPI getInstance(Context context) {
		if (instance == null) {
			instance = new BoyaaAPI();
		}
		return instance;
	}

	public BoyaaData getBoyaaData(Context context) {
		return new BoyaaData();
	}

	public static class BoyaaData {
		/** "appid=..&mid=.."，不以 & 开头 */
		public String getAPIUrl() {
			return "appid=" + StaticParameter.appid + "&mid=" + AdDataManagement.userId;
		}

		/** "&sdk_version=.."，以 & 开头 */
		public String getSerializeUrl() {
			return "&sdk_version=" + RequestConfig.SDK_VERSION;
		}

		public String getHuodongUrl() {
			return StaticParameter.huodongUrl;
		}
	}
}
