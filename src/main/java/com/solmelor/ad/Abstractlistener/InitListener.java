/*
 * Callbacks the game implements to learn the initialization outcome, with an error code and
 * message on failure.
 */
package com.solmelor.ad.Abstractlistener;

/**
 * 初始化结果回调，由游戏实现
 */
public interface InitListener {
	public void initSuccess();

	public void initFaile(int code, String msg);
}
