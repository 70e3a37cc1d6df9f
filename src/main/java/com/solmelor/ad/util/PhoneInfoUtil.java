/*
 * Collects device facts. One method builds a JSON object string of model, OS version, Android ID,
 * screen size and locale; the other formats the current locale.
 */
package com.solmelor.ad.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息
 */
public class PhoneInfoUtil {

	/** 机型、系统版本、设备 id、屏幕与语言，JSON 文本 */
	public static String getInfoAboutDevice(Context context) {
		JSONObject device = new JSONObject();
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			device.put("model", Build.MODEL);
			device.put("os_version", Build.VERSION.RELEASE);
			device.put("android_id", Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID));
			// Pixel size in the current orientation, for example "720x1280" in portrait.
			device.put("screen", dm.widthPixels + "x" + dm.heightPixels);
			device.put("language", getLocalLanguage(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return device.toString();
	}

	/** 形如 "zh_CN" */
	public static String getLocalLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// An empty country gives a trailing underscore, as in "en_".
		return locale.getLanguage() + "_" + locale.getCountry();
	}
}
