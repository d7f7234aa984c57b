/*
 * Public-field record of one purchase order with its amount, payment flag and type.
 */
package com.melvetro.gc.pay.bean;

public class BuyList {
	public String order_id;

	public int is_paid;// 0:未支付1:已支付
	public double order_amount;
	public String log_id;
	public String order_type;// Virtual:游戏中充值；ALIPAY:在线充值
}
