/*
 * Reports whether the device has an active network that Android marks available; having no network
 * at all gives false.
 */
package com.melvetro.gc.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkIsConnect {
	/**
	 * 判断网络是否通畅
	 * @param context
	 * @return boolean true 网络正常 false 网络不正常
	 */
	public static boolean theNetIsOK(Context context){
		// 获取手机所有连接管理对象（包括各种网络状态，如wifi，gprs连接管理）
		ConnectivityManager connManager = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active.
		NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()) { 
			return true;
		} else {
			return false;
		}
	}
	
}
