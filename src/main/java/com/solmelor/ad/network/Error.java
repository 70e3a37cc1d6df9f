/*
 * Immutable numeric failure code passed to onError; ImageLoader uses 4.
 */
package com.solmelor.ad.network;

/**
 * 加载失败的错误码
 */
public class Error {
	public final int code;

	public Error(int code) {
		this.code = code;
	}
}
