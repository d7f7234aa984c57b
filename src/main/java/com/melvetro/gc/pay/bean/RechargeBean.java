/*
 * Public-field record of one recharge entry whose change_desc is a numeric type code.
 */
package com.melvetro.gc.pay.bean;

/**
 * 充值记录
 */
public class RechargeBean {
	
    public String user_id;
    public String change_time;
    public  double user_money;
    public String order_id;
	/**
	 * 0 是充值
	  1是游戏消费
	 */
    public int change_desc;

}
