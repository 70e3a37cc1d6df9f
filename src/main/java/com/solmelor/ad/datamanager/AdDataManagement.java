/*
 * Keeps the ad SDK's shared state in a singleton that is created on first use: credentials set
 * through static fields, the init entity, and the cached interstitial, wall, poster and circle
 * ads. init checks the credentials and the network, then requests init data from the server and
 * parses it. After that it reads mInitEntity, starts FloatWindowService, copies server addresses
 * into RequestConfig and reports first activation. loadAdData reports the user id and repeats the
 * init request while RequestConfig.NORMAL_IP is empty. It then calls load, which fetches each ad
 * type the init entity lists. Results reach callers only through InitListener and AdDataListener
 * callbacks.
 */
package com.solmelor.ad.datamanager;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.solmelor.ad.Abstractlistener.AdDataListener;
import com.solmelor.ad.Abstractlistener.InitListener;
import com.solmelor.ad.broadcast.DownloadCompleteBroadcastReceiver;
import com.solmelor.ad.config.AdConstant;
import com.solmelor.ad.entity.AdEntity;
import com.solmelor.ad.entity.ErrorEntity;
import com.solmelor.ad.entity.InitEntity;
import com.solmelor.ad.image.ImageLoader;
import com.solmelor.ad.network.ResponseListener;
import com.solmelor.ad.network.ResponseResult;
import com.solmelor.ad.network.request.RequestConfig;
import com.solmelor.ad.network.request.ServerRequest;
import com.solmelor.ad.service.FloatWindowService;
import com.solmelor.ad.util.FileUtil;
import com.solmelor.ad.util.ImageCache;
import com.solmelor.ad.util.JsonParseUtil;
import com.solmelor.ad.util.NetworkUtil;
import com.solmelor.ad.util.ScreenAdapterUtil;
import com.solmelor.ad.util.SharePerenceUtil;
import com.solmelor.data.StaticParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Sdk相关数据缓存管理
 * @ClassName: AdDataManagement
 */
public class AdDataManagement {

	/**
	 * These static fields are shared by every caller. init fails with code 1 while either the id
	 * or the secret is an empty string, so both must be set before init. The channel field is not
	 * checked.
	 */
	public static String SOLMELOR_AD_ID = "";
	public static String SOLMELOR_AD_SEC = "";
	public static String SOLMELOR_AD_CHANNEL = "";

	private static AdDataManagement uniqueInstance = null;
	/**
	 * Holds 0 until an init response carrying an entity arrives; it is then copied from the
	 * entity's app_id.
	 */
	public static long APPID = 0;
	private ImageCache mCache;

	/**
	 * Overwritten by reportUserMid on every loadAdData call, even when the id report itself is
	 * skipped.
	 */
	public static String userId = "";

	private Context mContext;

	/**
	 * This field is static, so it outlives any single instance. adtypeExist and load treat a null
	 * value as "no ad types", so load sends no requests until init data is present.
	 */
	private static InitEntity mInitEntity;
	
	/**
	 * load judges a type "2" response by whether this field is non-null after parsing, not by the
	 * response body.
	 */
	private AdEntity mInterstitialAdEntity = null;
	// 积分墙广告
	private List<AdEntity> appWallList = new ArrayList<AdEntity>();
	private List<AdEntity> appPosterList = new ArrayList<AdEntity>();
	// 应用推荐标志显示广告
	private List<AdEntity> appCicleList = new ArrayList<AdEntity>();
	private String h5Data = "";
	public String getH5Data() {
		return h5Data;
	}

	public void setH5Data(String h5Data) {
		this.h5Data = h5Data;
	}

	public List<AdEntity> getAppCicleList() {
		return appCicleList;
	}

	public void setAppCicleList(List<AdEntity> appCicleList) {
		this.appCicleList = appCicleList;
	}

	public AdEntity getmInterstitialAdEntity() {
		return mInterstitialAdEntity;
	}

	public void setmInterstitialAdEntity(AdEntity interstitialAdEntity) {
		this.mInterstitialAdEntity = interstitialAdEntity;
	}

	public List<AdEntity> getAppWallLIst() {
		return appWallList;
	}

	public void setAppWallList(List<AdEntity> appWallList) {
		this.appWallList = appWallList;
	}

	public List<AdEntity> getAppPosterList() {
		return appPosterList;
	}

	public void setAppPosterList(List<AdEntity> appPosterList) {
		this.appPosterList = appPosterList;
	}

	private AdDataManagement() {
	}

	/**
	 * ImageLoader's default setup runs only when the singleton is first built, so later
	 * getInstance calls skip it.
	 */
	public static AdDataManagement getInstance() {
		if (uniqueInstance == null){
			uniqueInstance = new AdDataManagement();
			ImageLoader.getInstance().initDefault();
		}
		return uniqueInstance;
    }
	
	public InitEntity getmInitEntity() {
		return mInitEntity;
	}

	public void setmInitEntity(InitEntity mInitEntity) {
		AdDataManagement.mInitEntity = mInitEntity;
	}

	/**
	 * Builds a new AdEntity by copying twelve fields from the cached interstitial. Setting values
	 * on the result leaves the cache unchanged, and fields outside these twelve keep their
	 * defaults. Returns null while no interstitial is cached.
	 */
	public AdEntity getInterstitialEntity(){
		AdEntity adEntity =null;
		if (mInterstitialAdEntity!=null) {
			adEntity = new AdEntity();
			adEntity.setAdcampaign_id(mInterstitialAdEntity.getAdcampaign_id()); 
			adEntity.setAdgroup_id(mInterstitialAdEntity.getAdgroup_id());
			adEntity.setAdset(mInterstitialAdEntity.getAdset());
			adEntity.setName(mInterstitialAdEntity.getName());
			adEntity.setPackage_name(mInterstitialAdEntity.getPackage_name());
			adEntity.setDescription(mInterstitialAdEntity.getDescription());
			adEntity.setTitle(mInterstitialAdEntity.getTitle());
			adEntity.setHdpiImageurl(mInterstitialAdEntity.getHdpiImageurl());
			adEntity.setMdpiImageurl(mInterstitialAdEntity.getMdpiImageurl());
			adEntity.setLdpiImageurl(mInterstitialAdEntity.getLdpiImageurl());
			adEntity.setLink_url(mInterstitialAdEntity.getLink_url());
			adEntity.setReport_mode(mInterstitialAdEntity.getReport_mode());
		}
		return adEntity;
	}
	/**
	 * 返回一个积分墙广告集合的副本
	 * @Title: getWallList
	 */
	public List<AdEntity> getWallList() {
		// Returns a new list holding the same elements, or an empty list when the field is null.
		// Adding to or removing from the result leaves the cache intact, but the AdEntity objects
		// inside are shared.
		List<AdEntity> arrayWallList = new ArrayList<AdEntity>();
		if (appWallList != null) {
			arrayWallList.clear();
			arrayWallList.addAll(appWallList);
		}
		return arrayWallList;
	}
	
	/**
	 * 返回一个海报广告集合的副本
	 * @Title: getPosterList
	 */
	public List<AdEntity> getPosterList() {
		List<AdEntity> arrayPosterList = new ArrayList<AdEntity>();
		if (appPosterList != null) {
			arrayPosterList.clear();
			arrayPosterList.addAll(appPosterList);
		}
		return arrayPosterList;
	}
	
	/**
	 * 返回一个应用推荐标志显示广告集合的副本
	 * @Title: getCircleList
	 */
	public List<AdEntity> getCircleList() {
		List<AdEntity> arrayCircleList = new ArrayList<AdEntity>();
		if (appCicleList != null) {
			arrayCircleList.clear();
			arrayCircleList.addAll(appCicleList);
		}
		return arrayCircleList;
	}
	
	 DownloadManager manager;
     
    /**
     * Must be set before init to receive any result. Every callback below checks it for null, so
     * without it init fails and succeeds silently.
     */
    private InitListener initListener;
	public void setInitListener(InitListener initListener) {
		this.initListener = initListener;
	}
	   /**
     * 外部传游戏APPID
     * @param appid
     */
    public  void setAppId(String appid){
         // The setter writes a static field, so the value is kept for every later init and
         // re-init.
         SOLMELOR_AD_ID=appid;

    }
    /**
     * 外部传游戏的秘钥
     * @param sec
     */
    public  void setAppSec(String sec){
    	SOLMELOR_AD_SEC=sec;
    	
    }
    
    public void setChannelName(String name){
    	SOLMELOR_AD_CHANNEL=name;
    }
    
	/**
	 * Screen metrics and the default text size are recorded before the credential check, so they
	 * are set even when init then fails. mContext and mCache are assigned here and used later by
	 * destroy and by the re-init in loadAdData.
	 */
	public  void init(Context context){
		try {
			mContext =context;
			mCache= new ImageCache();
			DisplayMetrics dm =context.getResources()
					.getDisplayMetrics();
			Paint paint = new Paint();
			StaticParameter.default_textsize = paint.getTextSize();
			ScreenAdapterUtil.init(dm);
		    // Empty credentials end init here, with or without a listener to tell.
		    if(SOLMELOR_AD_SEC.isEmpty()|| SOLMELOR_AD_ID.isEmpty()){
		    	if (initListener != null) {
		    		initListener.initFaile(1, "params empty");
		    	}
		    	return ;
		    }
			
			// Failure code 0 means no network, code 1 means empty credentials, and code 2 means no
			// init entity after a successful response.
			if (!NetworkUtil.isNetworkAvailable(context)) {
				if (initListener != null) {
		    		initListener.initFaile(0, "network erorr");
				}
				return;
			} 
			ServerRequest.initDataFromServer(
					new ResponseListener<ResponseResult>() {
						@Override
						public void onSuccess(ResponseResult response) {
							String result = new String(response.result);
							boolean isInitSuccess = JsonParseUtil
									.checkRequesState(result);
							// Only a response whose state check passes is parsed as init data. Any
							// other response goes to the error branch below.
							if (isInitSuccess) {
								JsonParseUtil.parseInitinfo(result);
								Intent intent = new Intent(context,
										FloatWindowService.class);
								// The extra "type" value 2 marks the service start as coming from
								// init.
								intent.putExtra("type", 2);// 初始化值2
								context.startService(intent);
								if (mInitEntity != null) {
									// Icon URLs containing ".gif" are not preloaded into mCache.
									// Every other URL is loaded with the arguments 0 and true.
									if (!AdConstant.serverIconUrl
											.contains(".gif")) {
										mCache.loadBitmap(
												AdConstant.serverIconUrl, 0,
												true);
									}
									if (!AdConstant.serverPressIconUrl
											.contains(".gif")) {
										mCache.loadBitmap(
												AdConstant.serverPressIconUrl,
												0, true);
									}
									APPID = mInitEntity.getApp_id();
									FileUtil.deleteImage(mInitEntity.getImage_cache_time());
									RequestConfig.NORMAL_IP = mInitEntity
											.getServer_path();
									// Report mode "imei" sends the report domain to ACTIVE_IP, and
									// any other mode sends it to PIECE_URL_AFTER, so only one of
									// the two is updated per init.
									if (mInitEntity.getReport_mode().equals(
											"imei")) {
										RequestConfig.ACTIVE_IP = mInitEntity
												.getReport_domain();
									} else {
										RequestConfig.PIECE_URL_AFTER = mInitEntity
												.getReport_domain();
									}
									// initSuccess is called before the activation report is sent,
									// so the listener does not wait for that report.
									if (initListener != null) {
										initListener.initSuccess();
									}

									activateInstallData(context,
											mInitEntity.getReport_mode());
								}else{
									if (initListener != null) {
										initListener.initFaile(2, "initEntity is null");
									}
								}
							} else {
								// A failed state is reported with the ErrorEntity's code and
								// message when the body parses as an error. Otherwise it uses
								// ResponseResult.ERROR with the raw body as the message.
								ErrorEntity error = JsonParseUtil
										.paserError(result);
								if (error != null) {
									if (initListener != null) {
										initListener.initFaile(
												error.getCode(),
												error.getMessage());
									}
								} else if (initListener != null) {
									initListener.initFaile(ResponseResult.ERROR, result);
								}
							}
						}
						@Override
						public void onError(ResponseResult response) {
							if (initListener != null) {
								initListener.initFaile(response.status,
										response.msg);
							}
						}
					});

		} catch (Exception e) {
		}
	}
	
	 /**
     * 加载广告数据
     *@param  userid 用户Id(可以为空字符串，但是不可以为null)
     *@param context 上下文环境 isAdState 是否显示广告
     */
	
	public  void loadAdData(String userid,final boolean isAdState,final Context context,final AdDataListener adLintener) {
		// 上报用户id
		reportUserMid(context, userid);
		// When isAdState is false, only the user id report runs and adLintener gets no callback.
		if (isAdState) {
		try {
			// An empty NORMAL_IP means init has not completed, so the init request is repeated
			// before loading. A failed state or request error reaches adLintener as one failure
			// whose type is ResponseResult.ERROR or the request's status.
			if(RequestConfig.NORMAL_IP == null || RequestConfig.NORMAL_IP.equals("")){
				// Unlike init, this path does not call FileUtil.deleteImage or initListener. If
				// the entity is still null after a successful response, adLintener is not called
				// at all.
				ServerRequest.initDataFromServer(
						new ResponseListener<ResponseResult>() {
							@Override
							public void onSuccess(ResponseResult response) {
								String result = new String(response.result);
								boolean isInitSuccess = JsonParseUtil
										.checkRequesState(result);
								if (isInitSuccess) {
									JsonParseUtil.parseInitinfo(result);
									Intent intent = new Intent(context,FloatWindowService.class);
									intent.putExtra("type", 2);// 初始化值2
									context.startService(intent);
									if (mInitEntity != null) {
										if (!AdConstant.serverIconUrl.contains(".gif")) {
											mCache.loadBitmap(
													AdConstant.serverIconUrl, 0,true);
										}
										if (!AdConstant.serverPressIconUrl.contains(".gif")) {
											mCache.loadBitmap(
													AdConstant.serverPressIconUrl,0, true);
										}
										APPID = mInitEntity.getApp_id();
										RequestConfig.NORMAL_IP = mInitEntity.getServer_path();
										if (mInitEntity.getReport_mode().equals("imei")) {
											RequestConfig.ACTIVE_IP = mInitEntity.getReport_domain();
										} else {
											RequestConfig.PIECE_URL_AFTER = mInitEntity.getReport_domain();
										}
										// Ads are requested once RequestConfig holds the new
										// server path, and before the activation report is sent.
										load(isAdState, context, adLintener);
										activateInstallData(context,	mInitEntity.getReport_mode());
									}
								} else if (adLintener != null) {
									adLintener.adDataLoadFaile(ResponseResult.ERROR, result);
								}
							}
							@Override
							public void onError(ResponseResult response) {
								if (adLintener != null) {
									adLintener.adDataLoadFaile(response.status, response.msg);
								}
							}
						});
			} else {
				load(isAdState, context, adLintener);
			}
		} catch (Exception e) {
		}
		
	}
	}
	
	/**
	 * Types "2" (interstitial) and "1" (wall) are checked separately, and each listed type sends
	 * its own request. A listener can therefore be called twice, once with each type code, and
	 * never when neither type is listed. isAdState is not read here.
	 */
	public void load(boolean isAdState,final Context context,final AdDataListener adLintener){
		boolean isTableScreen = adtypeExist("2");
		if (isTableScreen) {
			ServerRequest.getAdDataFromServerByType("2",context,new ResponseListener<ResponseResult>() {
				@Override
				public void onSuccess(ResponseResult response) {
					String result = new String(response.result);
					// The parse result is judged through the cached mInterstitialAdEntity, so
					// success depends on what the parse leaves in that field.
					JsonParseUtil.parseInterstitialData(result);
					if (adLintener != null) {
						if (mInterstitialAdEntity==null) {
							adLintener.adDataLoadFaile(2, "ad data is null");
						}else{
							adLintener.adDataLoadSuccess(2);
						}
					}
				}
				@Override
				public void onError(ResponseResult response) {
					if (adLintener != null) {
						adLintener.adDataLoadFaile(2, "load data error");
					}
				}
			});	
		    
		} 
		boolean isSquares = adtypeExist("1");
		if (isSquares) {
			ServerRequest.getAdDataFromServerByType("1",context,new ResponseListener<ResponseResult>() {
				@Override
				public void onSuccess(ResponseResult response) {
					String result = new String(response.result);
					JsonParseUtil.parseWallListData(result);
					if (adLintener != null) {
						// An empty appWallList after parsing counts as failure 1 even when the
						// request itself succeeded.
						if (appWallList.size()==0) {
							adLintener.adDataLoadFaile(1, "ad data is null");
						}else{
							adLintener.adDataLoadSuccess(1);
						}
					}
				}
				@Override
				public void onError(ResponseResult response) {
					if (adLintener != null) {
						adLintener.adDataLoadFaile(1, "load data error");
					}
				}
			});
				  
	    } 
	}
	
	/**
	 * Refreshes one ad type without any callback, and request errors are dropped. A type other
	 * than "1" or "2" is still requested, but its body is not parsed.
	 */
	public void getAdData(String type,Context readContext){
		ServerRequest.getAdDataFromServerByType(type,readContext,
				new ResponseListener<ResponseResult>() {
			@Override
			public void onSuccess(ResponseResult response) {
				String result = new String(response.result);
				if (type.equals("2")) {
					JsonParseUtil.parseInterstitialData(result);
				}else if (type.equals("1")) {
					JsonParseUtil.parseWallListData(result);
				}
			}
			@Override
			public void onError(ResponseResult response) {
				
			}
		});
		
	}
	
    /**
     * Does a linear exact string match against the entity's ad_types. For example, with {"1","3"}
     * the type "1" returns true and "2" returns false. Returns false when the entity or the array
     * is null.
     */
    public boolean adtypeExist(String type){
    	if (mInitEntity != null) {
    		String[] adtypes = mInitEntity.getAd_types();
        	if (adtypes!=null) {
    			for (int i = 0; i < adtypes.length; i++) {
    				if (type.equals(adtypes[i])) {
    					return true;
    				}
    			}
        	}else{
        		return false;
        	}
		}
    	return false;
    }

	/**
	 * The method is static, so init callbacks call it without an instance. It sends a report only
	 * while the "is_first" preference is true. Parsed states 1, 0 and -1 all clear the flag. Any
	 * other state, or a request error, leaves it set, so the next successful init reports again.
	 */
	public static void activateInstallData(final Context context,
			String reportType) {
		boolean isFirst = SharePerenceUtil.getBooleanValue(context, "is_first");
		if (isFirst) {
			ServerRequest.reportActiveDataToServer(reportType,
					context, new ResponseListener<ResponseResult>() {
						@Override
						public void onSuccess(ResponseResult response) {
							String result = new String(response.result);
							int state = JsonParseUtil.parseActiveData(result);
							if (state == 1) {
								SharePerenceUtil.saveBoolean(context, false,
										"is_first");
							} else if (state == 0) {
								SharePerenceUtil.saveBoolean(context, false,
										"is_first");
							} else if (state == -1) {
								SharePerenceUtil.saveBoolean(context, false,
										"is_first");
							}
						}
						@Override
						public void onError(ResponseResult response) {
							
						}
					});
		}
	}
	/**
	 * 上报用户id
	 */
	public void reportUserMid(final Context context, final String userID) {
		try {
			userId = userID;
			boolean isUserIdReportFirst = SharePerenceUtil.getBooleanValue(
					context, "is_first_userid_report");
			if (isUserIdReportFirst) {
				ServerRequest.reportUseridEvent(context, userID,
						new ResponseListener<ResponseResult>() {
							@Override
							public void onSuccess(ResponseResult response) {
								String result = new String(response.result);
								int state = JsonParseUtil
										.parseActiveData(result);
								if (state == 1) {
									SharePerenceUtil.saveBoolean(context,false, "is_first_userid_report");
								} else if (state == 0) {
									SharePerenceUtil.saveBoolean(context,false, "is_first_userid_report");
								}
							}
							 @Override
							public void onError(ResponseResult response) {
								
							}
						});
			}
		} catch (Exception e) {
		}

	}
	/**
	 * The request result arrives only through the listener. The returned false does not depend on
	 * the request.
	 */
	public boolean reportAdEvent(String reportType,String data,final Context context,final ResponseListener<ResponseResult> listener){
		ServerRequest.reportAdEvent(reportType, data, context, listener);
		return false;
	}
	
	/**
	 * Clears caches, removes the recommend bar and stops the ad service using the context saved by
	 * init. An exception in any step skips the steps after it. Static credentials, mInitEntity and
	 * RequestConfig keep their values, so a later loadAdData goes straight to load.
	 */
	public void destroy(){
		try {
			if (mCache != null) {
				mCache.clearCache();
			}
			ImageLoader.getInstance().clearMemoryCache();
			AdWindowsManager.getInstance().removeRecommendBar(mContext);
			AdWindowsManager.getInstance().stopAdService(mContext);
			DownloadCompleteBroadcastReceiver.downLoadHashMap.clear();
		} catch (Exception e) {

		}
	}
}
