/*
 * Answers whether the secure payment service is available by asking SecurePayApp.isInstalled.
 */
package com.melvetro.gc.pay.utils;

import android.app.Activity;

import com.alipay.securepay.SecurePayApp;

public class MobileSecurePayHelper {
	public MobileSecurePayHelper(Activity activity) {
	}

	/**
	 * 安全支付服务是否可用
	 */
	public boolean detectMobile_sp() {
		return SecurePayApp.isInstalled();
	}
}
