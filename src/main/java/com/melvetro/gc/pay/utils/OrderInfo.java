/*
 * Plain holder that carries one recharge order into the payment call and carries its result string
 * back out.
 */
package com.melvetro.gc.pay.utils;

/**
 * 充值订单;支付后作为 msg.obj 带回结果
 */
public class OrderInfo {
	/** 已签名的订单串,交给安全支付 */
	public String orderStr;
	/** 安全支付返回的结果串 */
	public String errorMsg;
	public String outTradeno;
	public double money;
}
