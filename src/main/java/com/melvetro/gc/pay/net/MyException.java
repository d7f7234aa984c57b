/*
 * Payment error whose message joins the code and the text with a colon; for example, 900 and
 * "timeout" give "900:timeout".
 */
package com.melvetro.gc.pay.net;

/**
 * 支付接口的异常,信息格式为 "错误码:错误描述"
 */
public class MyException extends Exception {
	private static final long serialVersionUID = 1L;

	public MyException(int code, String msg) {
		super(code + ":" + msg);
	}
}
