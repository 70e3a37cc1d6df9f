/*
 * Base for activity windows. Constructing any subclass registers it with PopupwindowManager as the
 * current window, replacing the previous one, before the subclass constructor body, initView or
 * show runs.
 */
package com.solmelor.base;

import com.solmelor.window.PopupwindowManager;

/**
 * 活动窗口的基类；创建时登记到 PopupwindowManager
 */
public abstract class PopupWindowBase {

	public PopupWindowBase() {
		PopupwindowManager.getInstance().setPopupWindow(this);
	}

	protected abstract void initView();

	public abstract void show(String url, String mid);

	public abstract boolean close(int anim_out);

	public abstract void goBack();

	public abstract void refresh();
}
