package com.solmelor.ad.network.request;

public class RequesMethod {
	public static final String GET_AD_INIT = "universal/property";
	public static final String GET_AD_METHOD = "universal/ad/get";
	public static final String GET_AD_INSTALL_METHOD = "universal/device/install";
	public static final String GET_AD_EVENT_METHOD = "universal/event";
	public static final String GET_AD_USERID_METHOD = "universal/device/user";
}
