/*
 * Stores the referrer string carried by an install-referrer broadcast in shared preferences so it
 * can be read later.
 */
package com.solmelor.ad.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solmelor.ad.util.SharePerenceUtil;

/**
 * 保存应用市场的安装来源（com.android.vending.INSTALL_REFERRER 的 referrer），激活上报时读取
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		// A broadcast without a referrer extra leaves any earlier saved value untouched.
		if (referrer != null) {
			SharePerenceUtil.saveString(context, referrer, "referrer");
		}
	}
}
