/*
 * A single-method callback that hands a true or false outcome back to the caller.
 */
package com.solmelor.base;

/**
 * 结果回调
 */
public interface BoyaaCallBack {
	public void execute(boolean result);
}
