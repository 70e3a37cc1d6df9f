/*
 * Wraps PackageManager and intents for three jobs: listing installed package names, opening an apk
 * file in the system installer, and launching an app by its package name.
 */
package com.solmelor.ad.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 已安装应用的查询、安装与启动
 */
public class PackageUtil {

	public static List<String> getAllPackageName(Context context) {
		List<String> names = new ArrayList<String>();
		// Flags of 0 request only basic package info, which is all that the package names need.
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			names.add(info.packageName);
		}
		return names;
	}

	public static void installApp(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		// NEW_TASK is needed because the context may not be an Activity, as when
		// DownloadCompleteBroadcastReceiver passes its receiver context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startAPP(String packageName, Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A package with no launcher entry, or one that is not installed, gives null and is
		// skipped without error.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
