/*
 * Hands a signed order string to SecurePayApp, blocks until it returns, and posts the filled order
 * back through a Handler.
 */
package com.melvetro.gc.pay.utils;

import android.app.Activity;
import android.os.Handler;

import com.alipay.securepay.SecurePayApp;

public class MobileSecurePayer {
	/**
	 * 把订单交给安全支付(在工作线程调用,等它返回),结果串放进 order.errorMsg,
	 * 以 what/order 发给 handler。安全支付不可用时返回false。
	 */
	public boolean pay(OrderInfo order, Handler handler, int what, Activity activity) {
		// Returns false before touching the order or the handler, so no message is sent in this
		// case.
		if (!SecurePayApp.isInstalled()) {
			return false;
		}
		order.errorMsg = SecurePayApp.pay(order.orderStr);
		handler.sendMessage(handler.obtainMessage(what, order));
		return true;
	}
}
