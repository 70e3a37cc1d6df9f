package com.solmelor.ad.network.request;

import android.content.Context;

import com.solmelor.ad.datamanager.AdDataManagement;
import com.solmelor.ad.network.JsonAuthRequest;
import com.solmelor.ad.network.ResponseListener;
import com.solmelor.ad.service.FloatWindowService;
import com.solmelor.ad.util.PackageUtil;
import com.solmelor.ad.util.PhoneInfoUtil;
import com.solmelor.ad.util.SharePerenceUtil;
import com.solmelor.ad.util.TimeFormatUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class ServerRequest {
	public static final String TAG = "ServerRequest";
	public static void jsToAndroidHttpInterface(Context context, String data,
			HashMap<String, Object> params,ResponseListener responseListener) {
		params.put(
				"device",PhoneInfoUtil.getInfoAboutDevice(context));
		String api = RequestConfig.createJshttpApi(data,params);
		JsonAuthRequest request = new JsonAuthRequest(api,responseListener);
		ServerRequester.getInstance().doServerConnect(request);
	}
	public static void initDataFromServer(ResponseListener responseListener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String api = RequestConfig.createApi(RequestConfig.SERVER_BASE,
				RequesMethod.GET_AD_INIT, params);
		JsonAuthRequest request = new JsonAuthRequest(api,responseListener);
		ServerRequester.getInstance().doServerConnect(request);
	}
	
	public static void reportActiveDataToServer(String type, Context context,
			ResponseListener responseListener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("report_mode", type);
		params.put("app_id", AdDataManagement.APPID+"");
		if(type.equals("appsflyer")){
			return;
		}
		if(!type.equals("imei")){
			String str = SharePerenceUtil.getStringValue(context,
					"referrer");
			if(str.equals("")){
				return;
			}
			String[] arr = str.split("&");
			for(String pair : arr){
				String[] keyValue = pair.split("=");
				if(keyValue.length == 2){
					if(pair.contains("click_id")){
						params.put("click_id", keyValue[1]);
					}else if(pair.contains("token")){
						params.put("token", keyValue[1]);
					}else if(pair.contains("adgroup_id")){
						params.put("adgroup_id", keyValue[1]);
					}else if(pair.contains("adset_id")){
						params.put("adset_id", keyValue[1]);
					}else if(pair.contains("adcampaign_id")){
						params.put("adcampaign_id", keyValue[1]);
					}else if(pair.contains("media_source")){
						params.put("media_source", keyValue[1]);
					}else if(pair.contains("report_sub_domain")){
						if(isHostLabel(keyValue[1])){
							RequestConfig.PIECE_URL = keyValue[1];
						}
					}
					
				}
			}
		}

		params.put(
				"device",
				PhoneInfoUtil.getInfoAboutDevice(context));
		String api = "";
		if(!type.equals("imei")){
			RequestConfig.ACTIVE_IP =  "http://"+RequestConfig.PIECE_URL+RequestConfig.PIECE_URL_AFTER;
		}
		api = RequestConfig.createApi(RequestConfig.ACTIVE_IP,
				RequesMethod.GET_AD_INSTALL_METHOD, params);
		JsonAuthRequest request = new JsonAuthRequest(api,responseListener);
		ServerRequester.getInstance().doServerConnect(request);
	}
	
	public static void reportUseridEvent(Context context,String userId,
			ResponseListener responseListener) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("app_user_id", userId);
		params.put(
				"device",
				PhoneInfoUtil.getInfoAboutDevice(context));
		String api = RequestConfig.createApi(RequestConfig.NORMAL_IP, RequesMethod.GET_AD_USERID_METHOD,
				params);
		JsonAuthRequest request = new JsonAuthRequest(api,responseListener);
		ServerRequester.getInstance().doServerConnect(request);
	}
	
	public static void getAdDataFromServerByType(String type,
			Context context, ResponseListener responseListener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type_id", type);

		params.put("package", getInstallList(context));
		params.put("device",PhoneInfoUtil.getInfoAboutDevice(context));
		
		String api = RequestConfig.createApi(RequestConfig.NORMAL_IP,
				RequesMethod.GET_AD_METHOD, params);
		JsonAuthRequest request = new JsonAuthRequest(api,responseListener);
		ServerRequester.getInstance().doServerConnect(request);
	}

	public static void reportAdEvent(String type,String adinfos,Context context, ResponseListener responseListener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("event_type", type);
		params.put("ad_info", adinfos);
		params.put("app_user_id", AdDataManagement.userId);
		params.put("device", PhoneInfoUtil.getInfoAboutDevice(context));
		String api = RequestConfig.createApi(RequestConfig.NORMAL_IP, RequesMethod.GET_AD_EVENT_METHOD, params);
		JsonAuthRequest request = new JsonAuthRequest(api,responseListener);
		ServerRequester.getInstance().doServerConnect(request);
	}
	public static String getRequestUrl(String type,String userId,String adinfos,Context context){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("event_type", type);
		params.put("app_id", AdDataManagement.APPID+"");
		params.put("event_time",TimeFormatUtil.getTimeWithZone(FloatWindowService.firstServerTime
				+ FloatWindowService.pastTime * 1000L));
		params.put("ad_info", adinfos);
		params.put("device", PhoneInfoUtil.getInfoAboutDevice(context));
		params.put("app_user_id",userId);
		String api = RequestConfig.createApi(RequestConfig.NORMAL_IP, RequesMethod.GET_AD_EVENT_METHOD, params);
		return api;
	}
	private static boolean isHostLabel(String value) {
		return value != null && value.matches("[A-Za-z0-9.-]+");
	}
	public static String getInstallList(Context context) {

		JSONArray arrayInstall = new JSONArray();
		List<String> packagesList = PackageUtil
				.getAllPackageName(context);
		for (int i = 0; i < packagesList.size(); i++) {
			arrayInstall.put(packagesList.get(i));
		}
		return arrayInstall.toString();
	}
	
}
