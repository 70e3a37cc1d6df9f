package com.solmelor.ad.util;

import android.text.format.Time;

public class TimeFormatUtil {
	public static String getTimeWithZone(long currentTIme) {
		String str = "";
		Time t = new Time();
		t.switchTimezone("Asia/Shanghai");
		t.set(currentTIme);
		str = t.format3339(false);
		return str;
	}
}
