/*
 * Immutable pair of the error code and message that JsonParseUtil.paserError reads from a failed
 * server reply.
 */
package com.solmelor.ad.entity;

/**
 * 服务端返回的错误码与错误信息
 */
public class ErrorEntity {
	private int code;
	private String message;

	public ErrorEntity(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
