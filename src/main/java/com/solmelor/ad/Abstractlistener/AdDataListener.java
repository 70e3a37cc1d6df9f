/*
 * Callbacks the game implements to learn whether ad data for a given type finished loading.
 */
package com.solmelor.ad.Abstractlistener;

/**
 * 广告数据加载结果回调，由游戏实现；type 为广告类型（1 积分墙，2 插屏）
 */
public interface AdDataListener {
	public void adDataLoadSuccess(int type);

	/**
	 * The message explains the failure; the type says which kind of ad failed.
	 */
	public void adDataLoadFaile(int type, String msg);
}
