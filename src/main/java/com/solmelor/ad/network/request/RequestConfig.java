package com.solmelor.ad.network.request;

import android.util.Log;

import com.solmelor.ad.datamanager.AdDataManagement;
import com.solmelor.ad.entity.AdEntity;
import com.solmelor.ad.service.FloatWindowService;
import com.solmelor.ad.util.BLog;
import com.solmelor.ad.util.EncryptionUtil;
import com.solmelor.ad.util.TimeFormatUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestConfig {
	public static String SERVER_BASE = "http://api.adserver.example/";
	
	public static String NORMAL_IP = "";
	public static String ACTIVE_IP = "";
	public static String PIECE_URL = "";
	public static String PIECE_URL_AFTER = "";
	public static final String SDK_VERSION = "10.0.0";
	public static String createApi(String head, String method,
			Map<String, Object> paramsMap) {
		StringBuilder sb = new StringBuilder();
		String data = "";
		String encodingData = "";
		StringBuilder encodingData_sb = new StringBuilder();
		if (paramsMap != null) {
			paramsMap.put("app_key", AdDataManagement.SOLMELOR_AD_ID);
			paramsMap.put("channel_name", AdDataManagement.SOLMELOR_AD_CHANNEL);
			paramsMap.put("version", SDK_VERSION);
			paramsMap.put("timestamp", TimeFormatUtil.getTimeWithZone(FloatWindowService.firstServerTime
					+ FloatWindowService.pastTime * 1000L));
			Set<String> keySet = paramsMap.keySet();
			List<String> listKey = new ArrayList<String>();
			for (String key : keySet) {
				listKey.add(key);

				
			}
			Collections.sort(listKey);
			for (int i = 0; i < listKey.size(); i++) {
				String key = listKey.get(i);
				Object valueObj = paramsMap.get(key);
				String value = "";
				String encodingValue = "";
				if (valueObj == null) {
					value = "";
					encodingValue = "";
				} else {
					if (key.equals("ad_type") || key.equals("timestamp")|| key.equals("device")
							|| key.equals("ad_info")|| key.equals("event_time")) {
						try {
							encodingValue = URLEncoder.encode(valueObj.toString(), "UTF-8");
							value= valueObj.toString();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						value = valueObj.toString();
						encodingValue=valueObj.toString();
					}
				}
				if(i != 0) {
					sb.append("&");
					encodingData_sb.append("&");
				}
				sb.append(key+"="+value);
				encodingData_sb.append(key+"="+encodingValue);

			}
			data = sb.toString();
			encodingData = encodingData_sb.toString();
		}
		String dataMd5 = "";
		try {
			dataMd5 = EncryptionUtil.md5(URLEncoder.encode(data, "UTF-8") + ","
					+ AdDataManagement.SOLMELOR_AD_SEC);
			Log.i("ServerRequest", URLEncoder.encode(data, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String result = head + method + "?" + encodingData + "&sn=" + dataMd5;
		return result;
	}
	public static void createPostApi(Map<String, Object> paramsMap) {
		StringBuilder sb = new StringBuilder();
		String data = "";
		if (paramsMap != null) {
			paramsMap.put("app_key", AdDataManagement.SOLMELOR_AD_ID);
			paramsMap.put("version", SDK_VERSION);
			paramsMap.put("timestamp", TimeFormatUtil.getTimeWithZone(FloatWindowService.firstServerTime
					+ FloatWindowService.pastTime * 1000L));
			paramsMap.put("channel_name", AdDataManagement.SOLMELOR_AD_CHANNEL);
			Set<String> keySet = paramsMap.keySet();
			List<String> listKey = new ArrayList<String>();
			for (String key : keySet) {
				listKey.add(key);
				
			}
			Collections.sort(listKey);
			for (int i = 0; i < listKey.size(); i++) {
				String key = listKey.get(i);
				Object valueObj = paramsMap.get(key);
				String value = "";
				if (valueObj == null) {
					value = "";
				} else {
					value = valueObj.toString();
				}
				if(i != 0) {
					sb.append("&");
				}
				sb.append(key+"="+value);
			}
			data = sb.toString();
		}
		String dataMd5 = "";
		try {
			data = URLEncoder.encode(data, "UTF-8");
			dataMd5 = EncryptionUtil.md5(data + ","
					+ AdDataManagement.SOLMELOR_AD_SEC);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		paramsMap.put("sn", dataMd5);
	}
	
	public static String createJshttpApi(String head,Map<String, Object> paramsMap) {
		StringBuilder sb = new StringBuilder();
		String data = "";
		String encodingData = "";
		StringBuilder encodingData_sb = new StringBuilder();
		if (paramsMap != null) {
			paramsMap.put("app_key", AdDataManagement.SOLMELOR_AD_ID);
			paramsMap.put("channel_name", AdDataManagement.SOLMELOR_AD_CHANNEL);
			paramsMap.put("version", SDK_VERSION);
			paramsMap.put("timestamp", TimeFormatUtil.getTimeWithZone(FloatWindowService.firstServerTime
					+ FloatWindowService.pastTime * 1000L));
			Set<String> keySet = paramsMap.keySet();
			List<String> listKey = new ArrayList<String>();
			for (String key : keySet) {
				listKey.add(key);
			}
			Collections.sort(listKey);
			for (int i = 0; i < listKey.size(); i++) {
				String key = listKey.get(i);
				Object valueObj = paramsMap.get(key);
				String value = "";
				String encodingValue = "";
				if (valueObj == null) {
					value = "";
					encodingValue = "";
				} else {
					if (key.equals("ad_type") || key.equals("timestamp")|| key.equals("device")
							|| key.equals("ad_info")|| key.equals("event_time")) {
						try {
							encodingValue = URLEncoder.encode(valueObj.toString(), "UTF-8");
							value= valueObj.toString();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						value = valueObj.toString();
						encodingValue=valueObj.toString();
					}
				}
				if(i != 0) {
					sb.append("&");
					encodingData_sb.append("&");
				}
				sb.append(key+"="+value);
				encodingData_sb.append(key+"="+encodingValue);
				
			}
			data = sb.toString();
			encodingData = encodingData_sb.toString();
		}
		String dataMd5 = "";
		try {
			dataMd5 = EncryptionUtil.md5(URLEncoder.encode(data, "UTF-8") + ","
					+ AdDataManagement.SOLMELOR_AD_SEC);
			BLog.i("ServerRequest", URLEncoder.encode(data, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String result = head + "?" + encodingData + "&sn=" + dataMd5;
		return result;
	}
	public static String getReportData(List<AdEntity> reportList){
		String result = "";
		JSONArray jsonArray = new JSONArray();
		try {
			for(int i=0;i<reportList.size();i++){
				AdEntity report = reportList.get(i);
				JSONObject obj = new JSONObject();
				if(report != null){ 
					obj.put("adcampaign_id", report.getAdcampaign_id());
					obj.put("adset_id", report.getAdset());
					obj.put("adgroup_id", report.getAdgroup_id());
					obj.put("event_time", TimeFormatUtil.getTimeWithZone(FloatWindowService.firstServerTime
							+ FloatWindowService.pastTime * 1000L));
					jsonArray.put(obj);
				}
			}
			result = jsonArray.toString();
		} catch (JSONException e) {
			
		}
		return result;

	}

}
