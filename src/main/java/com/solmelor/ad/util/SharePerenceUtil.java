/*
 * Reads and writes single string and boolean values in the private "boyaa_ad" shared-preferences
 * file, keyed by the caller's tag. Every call reopens the file through the given context.
 */
package com.solmelor.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

//存储信息类
public class SharePerenceUtil {

	public static void saveString(Context context, String value, String tag) {
		SharedPreferences userInfo = context.getSharedPreferences("boyaa_ad",
				Context.MODE_PRIVATE);
		// commit writes the value before returning, so a following get sees it.
		userInfo.edit().putString(tag, value).commit();
	}

	public static String getStringValue(Context context, String tag) {
		SharedPreferences userInfo = context.getSharedPreferences("boyaa_ad",
				Context.MODE_PRIVATE);
		// A tag that was never saved reads as an empty string.
		return userInfo.getString(tag, "");
	}

	public static void saveBoolean(Context context, boolean value, String tag) {
		SharedPreferences userInfo = context.getSharedPreferences("boyaa_ad",
				Context.MODE_PRIVATE);
		userInfo.edit().putBoolean(tag, value).commit();
	}

	public static boolean getBooleanValue(Context context, String tag) {
		SharedPreferences userInfo = context.getSharedPreferences("boyaa_ad",
				Context.MODE_PRIVATE);
		// A tag that was never saved reads as true, so flags count as enabled until they are saved
		// as false.
		return userInfo.getBoolean(tag, true);
	}

}
