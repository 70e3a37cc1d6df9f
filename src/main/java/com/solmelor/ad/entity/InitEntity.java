/*
 * Holds settings as plain fields with accessors and no logic. Every field except depthState has no
 * access modifier, so code in com.solmelor.ad.entity can read and write them without the
 * accessors.
 */
package com.solmelor.ad.entity;

public class InitEntity {
	/**
	 * Fields without an initializer start at 0, or at null for strings and the array, until a
	 * setter runs.
	 */
	long app_id;
	String package_name;
	int status;
	int ad_status;
	String report_mode;
	String server_name;
	long image_cache_time;
	String server_path;
	/**
	 * The accessors pass this array by reference, as AdEntity does with imageSize.
	 */
	String [] ad_types;
	String report_domain;
	long servertime;
	String iconNormalUrl;
	String iconPressUrl;
	/**
	 * Starts as the empty string rather than null, so getFloatState returns a non-null value
	 * unless null is set explicitly.
	 */
	String floatState="";
	/**
	 * The only private field, reachable solely through its accessors, and it starts at 0.
	 */
	private int depthState=0;
	
	public int getDepthState() {
		return depthState;
	}
	public void setDepthState(int depthState) {
		this.depthState = depthState;
	}
	public String getFloatState() {
		return floatState;
	}
	public void setFloatState(String floatState) {
		this.floatState = floatState;
	}
	public long getServertime() {
		return servertime;
	}
	public String getIconNormalUrl() {
		return iconNormalUrl;
	}
	public void setIconNormalUrl(String iconNormalUrl) {
		this.iconNormalUrl = iconNormalUrl;
	}
	public String getIconPressUrl() {
		return iconPressUrl;
	}
	public void setIconPressUrl(String iconPressUrl) {
		this.iconPressUrl = iconPressUrl;
	}
	public void setServertime(long servertime) {
		this.servertime = servertime;
	}
	public String getReport_domain() {
		return report_domain;
	}
	public void setReport_domain(String eport_domain) {
		this.report_domain = eport_domain;
	}
	public long getApp_id() {
		return app_id;
	}
	public void setApp_id(long app_id) {
		this.app_id = app_id;
	}
	public String getPackage_name() {
		return package_name;
	}
	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getAd_status() {
		return ad_status;
	}
	public void setAd_status(int ad_status) {
		this.ad_status = ad_status;
	}
	public String getReport_mode() {
		return report_mode;
	}
	public void setReport_mode(String report_mode) {
		this.report_mode = report_mode;
	}
	public String getServer_name() {
		return server_name;
	}
	public void setServer_name(String server_name) {
		this.server_name = server_name;
	}
	public long getImage_cache_time() {
		return image_cache_time;
	}
	public void setImage_cache_time(long image_cache_time) {
		this.image_cache_time = image_cache_time;
	}
	public String getServer_path() {
		return server_path;
	}
	public void setServer_path(String server_path) {
		this.server_path = server_path;
	}
	public String[] getAd_types() {
		return ad_types;
	}
	public void setAd_types(String[] ad_types) {
		this.ad_types = ad_types;
	}
	
}
