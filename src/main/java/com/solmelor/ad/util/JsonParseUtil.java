/*
 * Turns the ad server's JSON replies into state. The init reply fills an InitEntity stored in
 * AdDataManagement and copies display settings into AdConstant, StaticParameter and
 * FloatWindowService. Ad lists become AdEntity objects, stored as the interstitial or the wall
 * list, and report replies yield their state number. The parse methods read data without looking
 * at code. On a failure reply, init therefore stores nothing, the interstitial becomes null, the
 * wall list becomes empty and parseActiveData returns -2.
 */
package com.solmelor.ad.util;

import com.solmelor.ad.config.AdConstant;
import com.solmelor.ad.datamanager.AdDataManagement;
import com.solmelor.ad.entity.AdEntity;
import com.solmelor.ad.entity.ErrorEntity;
import com.solmelor.ad.entity.InitEntity;
import com.solmelor.ad.service.FloatWindowService;
import com.solmelor.data.StaticParameter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析广告服务端的应答。每个应答都是一个 JSON 对象：
 * <pre>
 * 成功  {"code": 0, "msg": "ok", "data": {...}}
 * 失败  {"code": 10001, "msg": "unknown app_key"}
 *
 * universal/property 的 data:
 *   {"app_id": 1001, "package_name": "...", "status": 1, "ad_status": 1, "report_mode": "imei",
 *    "server_name": "...", "image_cache_time": 604800, "server_path": "http://host/",
 *    "report_domain": "http://host/", "ad_types": ["1", "2"], "servertime": 1700000000 (秒),
 *    "icon_normal_url": "...", "icon_press_url": "...", "float_state": "1", "depth_state": 0,
 *    "h5_url": "...", "activity_type": "common", "dialog_width": 640, "dialog_height": 466,
 *    "is_full_screen": 0, "related_url": "...", "related_act": "..."}
 * universal/ad/get 的 data:
 *   {"ads": [{"adgroup_id": 1, "name": "...", "adcampaign_id": "...", "adset_id": "...",
 *    "package_name": "...", "title": "...", "description": "...", "link_url": "...",
 *    "mdpi_image_url": "...", "hdpi_image_url": "...", "ldpi_image_url": "...",
 *    "image_size": ["130x130"], "report_mode": "imei"}, ...]}
 * universal/device/install、universal/device/user、universal/event 的 data:
 *   {"state": 1}   1 已记录，0 已存在，-1 拒绝
 * </pre>
 */
public class JsonParseUtil {

	public static boolean checkRequesState(String result) {
		try {
			// A missing code counts as -1 and fails, and text that is not a JSON object also
			// returns false.
			return new JSONObject(result).optInt("code", -1) == 0;
		} catch (JSONException e) {
			return false;
		}
	}

	public static ErrorEntity paserError(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			// A missing msg gives an empty string; null is returned only when the text is not a
			// JSON object.
			return new ErrorEntity(obj.optInt("code", -1), obj.optString("msg"));
		} catch (JSONException e) {
			return null;
		}
	}

	public static void parseInitinfo(String result) {
		try {
			// A missing data object throws here, so nothing below runs and the previous init state
			// is kept.
			JSONObject data = new JSONObject(result).getJSONObject("data");
			InitEntity entity = new InitEntity();
			// The opt getters turn missing fields into 0 or an empty string rather than throwing.
			entity.setApp_id(data.optLong("app_id"));
			entity.setPackage_name(data.optString("package_name"));
			entity.setStatus(data.optInt("status"));
			entity.setAd_status(data.optInt("ad_status"));
			entity.setReport_mode(data.optString("report_mode"));
			entity.setServer_name(data.optString("server_name"));
			entity.setImage_cache_time(data.optLong("image_cache_time"));
			entity.setServer_path(data.optString("server_path"));
			entity.setReport_domain(data.optString("report_domain"));
			// A missing ad_types array is stored as null, not as an empty array.
			entity.setAd_types(toStrings(data.optJSONArray("ad_types")));
			entity.setServertime(data.optLong("servertime"));
			entity.setIconNormalUrl(data.optString("icon_normal_url"));
			entity.setIconPressUrl(data.optString("icon_press_url"));
			entity.setFloatState(data.optString("float_state"));
			entity.setDepthState(data.optInt("depth_state"));

			// These statics are overwritten on every init. Missing keys reset them to empty or 0,
			// except activity_type, related_url and related_act, which keep their previous values.
			AdConstant.serverIconUrl = entity.getIconNormalUrl();
			AdConstant.serverPressIconUrl = entity.getIconPressUrl();
			AdConstant.h5Url = data.optString("h5_url");
			AdConstant.AD_ACTIVITY_TYPE = data.optString("activity_type", AdConstant.AD_ACTIVITY_TYPE);
			AdConstant.dialogWidth = data.optInt("dialog_width");
			AdConstant.dialogHeight = data.optInt("dialog_height");
			AdConstant.isFullScreen = data.optInt("is_full_screen");
			StaticParameter.related_url = data.optString("related_url", StaticParameter.related_url);
			StaticParameter.related_act = data.optString("related_act", StaticParameter.related_act);
			// servertime is in seconds, so 1700000000 becomes 1700000000000 ms; the 1000L factor
			// keeps the multiplication in long arithmetic.
			FloatWindowService.firstServerTime = entity.getServertime() * 1000L;
			AdDataManagement.getInstance().setmInitEntity(entity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void parseInterstitialData(String result) {
		List<AdEntity> ads = parseAds(result);
		// Only the first ad is kept, and an empty or unparseable reply sets the interstitial to
		// null.
		AdDataManagement.getInstance().setmInterstitialAdEntity(ads.isEmpty() ? null : ads.get(0));
	}

	public static void parseWallListData(String result) {
		// An unparseable reply stores an empty list, replacing the previous one.
		AdDataManagement.getInstance().setAppWallList(parseAds(result));
	}

	/** 上报结果的 state；应答无法解析时为 -2 */
	public static int parseActiveData(String result) {
		try {
			// For example, {"data":{"state":0}} returns 0 (already recorded); data without a state
			// also gives -2.
			return new JSONObject(result).getJSONObject("data").optInt("state", -2);
		} catch (JSONException e) {
			return -2;
		}
	}

	private static List<AdEntity> parseAds(String result) {
		List<AdEntity> ads = new ArrayList<AdEntity>();
		try {
			// A JSON error partway through keeps the ads parsed so far; if the third entry is not
			// an object, the first two are returned.
			JSONArray array = new JSONObject(result).getJSONObject("data").getJSONArray("ads");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				AdEntity ad = new AdEntity();
				ad.setAdgroup_id(obj.optInt("adgroup_id"));
				ad.setName(obj.optString("name"));
				ad.setAdcampaign_id(obj.optString("adcampaign_id"));
				ad.setAdset(obj.optString("adset_id"));
				ad.setPackage_name(obj.optString("package_name"));
				ad.setTitle(obj.optString("title"));
				ad.setDescription(obj.optString("description"));
				ad.setLink_url(obj.optString("link_url"));
				ad.setMdpiImageurl(obj.optString("mdpi_image_url"));
				ad.setHdpiImageurl(obj.optString("hdpi_image_url"));
				ad.setLdpiImageurl(obj.optString("ldpi_image_url"));
				// Entries stay as strings such as "130x130" and are not split here.
				ad.setImageSize(toStrings(obj.optJSONArray("image_size")));
				ad.setReport_mode(obj.optString("report_mode"));
				ads.add(ad);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ads;
	}

	private static String[] toStrings(JSONArray array) {
		if (array == null) {
			return null;
		}
		String[] values = new String[array.length()];
		for (int i = 0; i < values.length; i++) {
			// Non-string entries are converted to text; for example, the number 1 becomes "1".
			values[i] = array.optString(i);
		}
		return values;
	}
}
