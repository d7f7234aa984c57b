/*
 * Checks mobile numbers as exactly 11 digits, a '1' followed by 3 to 9: "13812345678" passes,
 * while "12812345678" and null fail.
 */
package com.melvetro.gc.utils;

import java.util.regex.Pattern;

/**
 * 手机号码检查
 */
public class CheckMobileAndEmail {
	// 11位，1开头，第二位3-9
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}
}
