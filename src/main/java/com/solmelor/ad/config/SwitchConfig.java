/*
 * A compile-time debug switch; isDebug returns false as written.
 */
package com.solmelor.ad.config;

/**
 * 调试开关：为 true 时 BLog 输出日志
 */
public class SwitchConfig {
	private static final boolean DEBUG = false;

	public static boolean isDebug() {
		return DEBUG;
	}
}
