/*
 * Immutable holder of a parsed result, which may be null when parsing failed.
 */
package com.solmelor.ad.network;

/**
 * Request.parseResponse 解析出的结果
 */
public class Response<T> {
	public final T result;

	public Response(T result) {
		this.result = result;
	}
}
