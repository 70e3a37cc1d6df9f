/*
 * Wraps android.util.Log so every level writes only while SwitchConfig.isDebug() returns true;
 * otherwise the call does nothing.
 */
package com.solmelor.ad.util;

import android.util.Log;

import com.solmelor.ad.config.SwitchConfig;

/**
 * 记录日志
 * 
 */
public class BLog {
	/**
	 * 错误日志
	 * @param tag
	 * @param text
	 */
	public static void e(String tag,String text){
		
		// The flag is read on every call rather than kept here, so each log line follows its
		// current value.
		if(SwitchConfig.isDebug()){
			Log.e(tag, text);
		}
		
	}
	/**
	 * debug日志
	 * @param tag
	 * @param text
	 */
	public static void d(String tag,String text){
		
		if(SwitchConfig.isDebug()){
			Log.d(tag, text);
		}
		
	}
	/**
	 * 警告日志
	 * @param tag
	 * @param text
	 */
	public static void w(String tag,String text){
		if(SwitchConfig.isDebug()){
			Log.w(tag, text);
		}
	}
	/**
	 * 信息日志
	 * @param tag
	 * @param text
	 */
	public static void i(String tag,String text){
		if(SwitchConfig.isDebug()){
			Log.i(tag, text);
		}
	}
	/**
	 * 详细日志
	 * @param tag
	 * @param text
	 */
	public static void v(String tag,String text){
		if(SwitchConfig.isDebug()){
			Log.v(tag, text);
		}
	}
}
