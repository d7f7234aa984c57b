/*
 * Builds a signed payment order string. The trade number, notify URL and signature each come from
 * PayInfo, in that order: the notify URL needs the trade number, and the signature covers the
 * finished parameter string. Values are quoted key="value" pairs joined by &, with the notify URL
 * and the signature URL-encoded.
 */
package com.melvetro.gc.pay.net;

import android.app.Activity;

import com.melvetro.gc.pay.utils.OrderInfo;
import com.game.gc.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AlipayCreateOrderUtils {
	private static final String PARTNER = "YOUR_PARTNER_ID";
	private static final String SELLER = "YOUR_SELLER_ID";

	/**
	 * 生成充值订单:订单号、回调地址、签名均取自支付服务器
	 */
	public static OrderInfo createRechargeOrder(Activity act, double money,
			String userName) throws MyException {
		String outTradeNo = PayInfo.getRechargetOutTradeNo(act, money, userName);
		String notifyUrl = PayInfo.getRechargetNotifyUrl(act, outTradeNo, money);
		try {
			String content = new StringBuilder()
					.append("partner=\"").append(PARTNER)
					.append("\"&seller=\"").append(SELLER)
					.append("\"&out_trade_no=\"").append(outTradeNo)
					.append("\"&subject=\"").append(act.getString(R.string.pay_order_subject))
					.append("\"&body=\"").append(userName)
					.append("\"&total_fee=\"").append(money)
					.append("\"&notify_url=\"").append(URLEncoder.encode(notifyUrl, "UTF-8"))
					.append("\"").toString();
			String sign = PayInfo.getRechargetAlipaySign(act, content);
			OrderInfo order = new OrderInfo();
			// sign and sign_type are appended after signing, so they are not part of the signed
			// content.
			order.orderStr = content + "&sign=\"" + URLEncoder.encode(sign, "UTF-8")
					+ "\"&sign_type=\"RSA\"";
			order.outTradeno = outTradeNo;
			order.money = money;
			return order;
		} catch (UnsupportedEncodingException e) {
			// An unsupported encoding is turned into MyException with code 900.
			throw new MyException(900, e.getMessage());
		}
	}
}
