/*
 * Callbacks the game implements to hear when an ad dialog is shown and closed.
 */
package com.solmelor.ad.Abstractlistener;

/**
 * 广告弹窗显示与关闭回调，由游戏实现
 */
public interface AdListener {
	public void adShowDialog(int state);

	public void adCloseDialog(int how);
}
