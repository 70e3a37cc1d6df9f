/*
 * Reacts to a finished download by finding which ad it belonged to, then opening that ad's apk
 * from the Download_Ad folder on external storage in the system installer.
 */
package com.solmelor.ad.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.solmelor.ad.entity.AdEntity;
import com.solmelor.ad.util.PackageUtil;

import java.util.HashMap;

/**
 * 下载完成：取出 downLoadHashMap 中记录的广告，安装其 apk
 */
public class DownloadCompleteBroadcastReceiver extends BroadcastReceiver {
	/** 下载 id 到正在下载的广告 */
	public static HashMap<Long, AdEntity> downLoadHashMap = new HashMap<Long, AdEntity>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without a download id yields -1, which matches no entry, so nothing is
		// installed.
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// Removing the entry rather than reading it means a repeated broadcast for the same id
		// installs at most once.
		AdEntity adEntity = downLoadHashMap.remove(id);
		if (adEntity != null) {
			// The path is built from the ad name, so it must match the file name the download was
			// saved under.
			PackageUtil.installApp(context, Environment.getExternalStorageDirectory()
					+ "/Download_Ad/" + adEntity.getName() + ".apk");
		}
	}
}
