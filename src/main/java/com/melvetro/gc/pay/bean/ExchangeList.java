/*
 * Public-field record of one account change: user, time, amount, order, description and payment
 * flag.
 */
package com.melvetro.gc.pay.bean;

public class ExchangeList {
	public String user_id;
	public int game_paid;//0:未支付 1:已支付
    public String change_time;
    public  double user_money;
    public String order_id;
    public String change_desc;
}
