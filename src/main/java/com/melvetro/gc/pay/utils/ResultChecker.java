/*
 * Pulls out the text between "resultStatus={" and the next '}' and compares it with PAY_OK.
 */
package com.melvetro.gc.pay.utils;

/**
 * 读安全支付的结果串 resultStatus={..};memo={..};result={..}
 */
public class ResultChecker {
	private static final String PAY_OK = "9000";
	private String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	public boolean isPayOk() {
		String prex = "resultStatus={";
		int start = mContent == null ? -1 : mContent.indexOf(prex);
		if (start < 0) {
			return false;
		}
		start += prex.length();
		int end = mContent.indexOf('}', start);
		// For example, "resultStatus={9000};memo={}" yields "9000". Null content, a missing prefix
		// or empty braces all give false.
		return end > start && PAY_OK.equals(mContent.substring(start, end));
	}
}
