/*
 * Keeps the one activity window created most recently, since each PopupWindowBase registers itself
 * on construction, and answers lookups by kind. getPopupWindow maps the id to a window class and
 * returns the stored window only if it is of that class. A new window of any kind therefore
 * replaces the previous one for every lookup, and release clears it.
 */
package com.solmelor.window;

import com.solmelor.base.PopupWindowBase;

/**
 * 记录当前打开的活动窗口
 */
public class PopupwindowManager {
	public static final int HUODONG = 11;
	public static final int SUB_HUODONG = 12;
	public static final int LEFT_RELATED_HUODONG = 13;
	public static final int LEFT_HUODONG = 14;

	private static PopupwindowManager instance;
	/**
	 * Static, so the stored window outlives the instance and release works without one.
	 */
	private static PopupWindowBase window;

	public static PopupwindowManager getInstance() {
		if (instance == null) {
			instance = new PopupwindowManager();
		}
		return instance;
	}

	public void setPopupWindow(PopupWindowBase popupWindow) {
		window = popupWindow;
	}

	/** 指定种类（11 活动、12 子活动、13 相关活动、14 左侧活动）的已打开窗口，没有则为 null */
	public PopupWindowBase getPopupWindow(int id) {
		Class<?> type = id == HUODONG ? HuodongPopuWindow.class
				: id == SUB_HUODONG ? SubHuodongPopuWindow.class
				: id == LEFT_RELATED_HUODONG ? LeftRelatedHuodongPopuWindow.class
				: id == LEFT_HUODONG ? LeftHuodongPopuWindow.class : null;
		// An unknown id gives a null class, so the result is null without a type check.
		return type != null && type.isInstance(window) ? window : null;
	}

	public static void release() {
		window = null;
	}
}
