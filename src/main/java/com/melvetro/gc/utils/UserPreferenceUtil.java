/*
 * Provides static get, set and remove helpers over one SharedPreferences file named by
 * Common.APPLICATION_USER_STATUS, which is opened in private mode on every call. Each write uses
 * commit(), so the value is stored before the method returns. UserCenterUtil's background threads
 * therefore wait for the disk, and so does any caller on the main thread.
 */
package com.melvetro.gc.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户状态偏好（文件"userstatus"，其他代码也直接读这个文件）
 */
public class UserPreferenceUtil {
	public static final String PREF_NAME = Common.APPLICATION_USER_STATUS;

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBooleanPref(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static void setBooleanPref(Context context, String key, boolean value) {
		// commit() writes synchronously and returns whether the write succeeded; that result is
		// discarded here.
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static int getIntPref(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	public static void setIntPref(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static void setLongPref(Context context, String key, long value) {
		getPrefs(context).edit().putLong(key, value).commit();
	}

	public static String getStringPref(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public static void setStringPref(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void removePref(Context context, String key) {
		getPrefs(context).edit().remove(key).commit();
	}
}
