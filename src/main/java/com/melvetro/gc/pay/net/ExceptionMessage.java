/*
 * Turns a string resource id into its text for the current locale through the given Context.
 */
package com.melvetro.gc.pay.net;

import android.content.Context;

public class ExceptionMessage {
	/**
	 * 取错误描述文字
	 */
	public static String getExceptionMsg(Context con, int stringResId) {
		return con.getString(stringResId);
	}
}
