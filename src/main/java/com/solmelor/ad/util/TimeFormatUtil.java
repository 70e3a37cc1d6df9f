/*
 * Formats a millisecond timestamp as an RFC 3339 date-time string in the Asia/Shanghai zone.
 */
package com.solmelor.ad.util;

import android.text.format.Time;

public class TimeFormatUtil {
	public static String getTimeWithZone(long currentTIme) {
		Time t = new Time();
		t.switchTimezone("Asia/Shanghai");
		t.set(currentTIme);
		return t.format3339(false);
	}
}
