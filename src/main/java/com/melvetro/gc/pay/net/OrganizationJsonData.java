/*
 * Cuts out the span from the first '[' to the last ']' of a SOAP result string, keeping both
 * brackets.
 */
package com.melvetro.gc.pay.net;

public class OrganizationJsonData {
	/**
	 * 从SOAP返回值中取出JSON数组文本,没有时返回null
	 */
	public static String getJsonData(String soapResult) {
		if (soapResult == null) {
			return null;
		}
		int start = soapResult.indexOf('[');
		int end = soapResult.lastIndexOf(']');
		// For example, "x[1,2]y" gives "[1,2]", while a string with no '[' or with ']' only before
		// it, such as "]a[", gives null.
		if (start < 0 || end < start) {
			return null;
		}
		return soapResult.substring(start, end + 1);
	}
}
