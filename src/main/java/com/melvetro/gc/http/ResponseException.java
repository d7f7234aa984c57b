/*
 * Checked exception carrying a message and the underlying cause of a failed read or parse.
 */
package com.melvetro.gc.http;

/**
 * 读取或解析HTTP应答失败
 */
public class ResponseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ResponseException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
