/*
 * Handles a tap on an app ad. startDown picks the path: a download in progress for the ad group
 * only shows a toast, an installed package is launched, an APK already in Download_Ad is
 * installed, and otherwise the ad is downloaded with a click report or its click URL is opened.
 * startDownApp queues the APK with the system DownloadManager and records the download id against
 * the ad in DownloadCompleteBroadcastReceiver.downLoadHashMap, which checkIsDownload scans to find
 * ad groups already being fetched.
 */
package com.solmelor.ad.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.solmelor.ad.broadcast.DownloadCompleteBroadcastReceiver;
import com.solmelor.ad.config.AdConstant;
import com.solmelor.ad.datamanager.AdDataManagement;
import com.solmelor.ad.entity.AdEntity;
import com.solmelor.ad.network.ResponseListener;
import com.solmelor.ad.network.ResponseResult;
import com.solmelor.ad.network.request.RequestConfig;
import com.solmelor.ad.network.request.ServerRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description 应用下载跳转工具类
 */
public class DownAppUtil {

	@SuppressLint("NewApi")
	public static void startDownApp(Context c,AdEntity adEntity) {
			
		// The locale string picks the toast texts: zh_CN, zh_TW, th_TH, vi_VN and in_ID match
		// whole, any code starting with "ar" gives Arabic, and everything else falls back to
		// English.
		String lan=PhoneInfoUtil.getLocalLanguage(c);
		String tip="";
		String tipNet="";
			if(lan.equalsIgnoreCase("zh_CN")){
				tip=AdConstant.netDowning_zh;
				tipNet=AdConstant.netWorkString_zh;
			}else if(lan.equalsIgnoreCase("zh_TW")){
				tip=AdConstant.netDowning_zhtw;
				tipNet=AdConstant.netWorkString_zhtw;
			}else if(lan.startsWith("ar")){
				tip=AdConstant.netDowning_ar;
				tipNet=AdConstant.netWorkString_ar;
			}else if(lan.equalsIgnoreCase("th_TH")){
				tip=AdConstant.netDowning_th;
				tipNet=AdConstant.netWorkString_th;
			}else if(lan.equalsIgnoreCase("vi_VN")){
				tip=AdConstant.netDowning_vi;
				tipNet=AdConstant.netWorkString_vi;
			}else if(lan.equalsIgnoreCase("in_ID")){
				tip=AdConstant.netDowning_in;
				tipNet=AdConstant.netWorkString_in;
			}else{
				tip=AdConstant.netDowning_en;
				tipNet=AdConstant.netWorkString_en;
			}
			// Without a network only the network toast shows and nothing is queued.
			if (!NetworkUtil.isNetworkAvailable(c)) {
				Toast.makeText(c,tipNet, Toast.LENGTH_LONG).show();
				return;
			}
			if (adEntity != null) {
				try {

					String url = adEntity.getLink_url();
					if (url == null || url.equals("")) {
						return;
					}
					Uri resources = Uri.parse(adEntity.getLink_url());
					DownloadManager.Request request = new DownloadManager.Request(
							resources);
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
							| DownloadManager.Request.NETWORK_WIFI);
					request.setAllowedOverRoaming(false);// 漫游条件下不下载
					// 文件类型
					MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
					// The MIME type comes from the URL's file extension; an unknown extension
					// gives null.
					String mimeString = mimeTypeMap
							.getMimeTypeFromExtension(MimeTypeMap
									.getFileExtensionFromUrl(url));
					request.setMimeType(mimeString);
					// 在通知栏中显示
					request.setShowRunningNotification(true);
					request.setVisibleInDownloadsUi(true);
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					// 未在下载中时，删除已存在的同名文件
					String adName = adEntity.getName();
					// The ad name becomes the file name, so the path is checked against the folder
					// before anything is deleted or queued.
					File apkFile = Environment.getExternalStoragePublicDirectory(

							"/Download_Ad/" + adName + ".apk");
					// Canonical paths are compared: a name whose ".." segments or separators
					// resolve outside Download_Ad ends the call with no toast and no download.
					if (!isInDownloadFolder(Environment
							.getExternalStoragePublicDirectory("/Download_Ad"), apkFile)) {
						return;
					}
					// A same-named file is deleted only when no recorded download belongs to this
					// ad group, so the target of a running download is left in place.
					if (!checkIsDownload(adEntity.getAdgroup_id())) {
						reUseFolderPath(apkFile.getAbsolutePath());
					}
					Toast
							.makeText(c,adEntity.getName() + tip,
									Toast.LENGTH_LONG).show();
					request.setDestinationInExternalPublicDir("/Download_Ad",
							adName + ".apk");
					DownloadManager manager = (DownloadManager) c
							.getSystemService(Context.DOWNLOAD_SERVICE);
					// The id keys the map entry that checkIsDownload later treats as a download in
					// progress.
					long id = manager.enqueue(request);
					DownloadCompleteBroadcastReceiver.downLoadHashMap.put(id,
							adEntity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

	}
		
	

	/*
	 * 检测此广告组ID是否已在下载列表中
	 */
	public static boolean checkIsDownload(int adid) {
		// Linear scan of every recorded download, true at the first entry with the same ad group
		// id, e.g. two ads in group 7 both count as downloading once either is queued.
		Iterator<Map.Entry<Long, AdEntity>> iterator = DownloadCompleteBroadcastReceiver.downLoadHashMap
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Long, AdEntity> entry = iterator.next();
			AdEntity adEntity = entry.getValue();
			if (adEntity.getAdgroup_id() == adid) {
				return true;
			}
		}
		return false;
	}

	/*
	 * 删除已存在的文件，以便重复使用该路径
	 */
	private static void reUseFolderPath(String filepath) {
		File file = new File(filepath);
		if (file.exists()) {
			file.delete();
		}
	}

	/*
	 * 检测文件是否位于下载目录之内
	 */
	private static boolean isInDownloadFolder(File folder, File file) {
		try {
			// Adding the separator keeps a sibling such as Download_AdX from passing the prefix
			// test.
			String folderPath = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(folderPath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 
	 * @param mAdEntity
	 * @param context
	 * @param firstDown :是否是第一次下载
	 */
	public static void startDown(AdEntity mAdEntity,Context context ,boolean firstDown){
		try{
		String lan=PhoneInfoUtil.getLocalLanguage(context);
		String tip="";
		if(lan.equalsIgnoreCase("zh_CN")){
			tip=AdConstant.netDowning_zh;
		}else if(lan.equalsIgnoreCase("zh_TW")){
			tip=AdConstant.netDowning_zhtw;
		}else if(lan.startsWith("ar")){
			tip=AdConstant.netDowning_ar;
		}else if(lan.equalsIgnoreCase("th_TH")){
			tip=AdConstant.netDowning_th;
		}else if(lan.equalsIgnoreCase("vi_VN")){
			tip=AdConstant.netDowning_vi;
		}else if(lan.equalsIgnoreCase("in_ID")){
			tip=AdConstant.netDowning_in;
		}else{
			tip=AdConstant.netDowning_en;
		}
		//如果安装列表中有包名，点击打开应用 
		List<AdEntity> ads=new ArrayList<AdEntity>();
		// The ad counts as installed only on an exact package-name match.
		List<String> packagesList=PackageUtil.getAllPackageName(context);
		boolean isInstall=false;
		for(String packageName:packagesList){
			
			if(packageName.equals(mAdEntity.getPackage_name())){
				
				isInstall=true;
				break;
			}
		}
		//检测是否下载过
		boolean isdown=checkIsDownload(mAdEntity.getAdgroup_id());
		// An in-progress download comes before an installed package, so an ad group being fetched
		// only shows the downloading toast.
		if(isdown){
			Toast.makeText(context, mAdEntity.getName()+tip, Toast.LENGTH_LONG).show();
		}else if(isInstall){
			//已安装，打开应用
			PackageUtil.startAPP(mAdEntity.getPackage_name(), context);
		}else{
				//检测是否在文件夹中，在的话直接安装 没有下载，点击下载
				String str="/Download_Ad/"+mAdEntity.getName()+".apk";
				// Built under the external storage root, e.g. the name "Game" gives
				// .../Download_Ad/Game.apk.
				String fileName = Environment.getExternalStorageDirectory()+str;
					File file= new File(fileName);
					File downloadFolder = new File(Environment.getExternalStorageDirectory(), "Download_Ad");
					if(file!=null&&isInDownloadFolder(downloadFolder, file)&&file.exists()){
						//已经存在下载的包
						PackageUtil.installApp(context, fileName);
					}else{
						//第一次点击 开始下载并上报 
						ads.clear();
						ads.add(mAdEntity);
						// The report payload is built from a one-item list holding this ad.
						String requstData = RequestConfig.getReportData(ads);
						// Report mode "imei" downloads directly and reports the click only when
						// firstDown is true; any other mode hands the click URL to an ACTION_VIEW
						// activity.
						if(mAdEntity.getReport_mode().equals("imei")) {
							//直接下载
							DownAppUtil.startDownApp(context, mAdEntity);
							if(firstDown){
							AdDataManagement.getInstance().reportAdEvent("click",
									requstData, context, new ResponseListener<ResponseResult>() {
										@Override
										public void onSuccess(ResponseResult resultObj) {
										}

										@Override
										public void onError(ResponseResult resultObj) {}
									});
							}
						} else {
							String url = ServerRequest.getRequestUrl("click","",requstData, context);
							Uri u = Uri.parse(url);
							Intent it = new Intent(Intent.ACTION_VIEW, u);
							// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context
							// that is not an activity.
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(it);
						}
					}
				}
		}catch(Exception e){
			
		}
	}

}
