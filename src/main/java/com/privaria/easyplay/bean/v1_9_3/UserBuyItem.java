/*
 * Records one purchase of an app: the app's id and name, the order amount and the pay time. Fields
 * are null until set and stored as given.
 */
package com.privaria.easyplay.bean.v1_9_3;

/**
 * 用户购买记录
 */
@SuppressWarnings("unused")
public class UserBuyItem {

    /**
     * 应用id
     */
    private Integer appId;

    /**
     * 应用名称
     */
    private String appName;

    /**
     * 订单金额
     */
    private Integer orderAmount;

    /**
     * 购买时间
     */
    private String payTime;


    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Order amount as a whole Integer; no unit is stated in the code.
     */
    public Integer getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(Integer orderAmount) {
        this.orderAmount = orderAmount;
    }

    /**
     * Unlike the Date fields of the other records, the pay time is a String, so it keeps whatever
     * text form it was set with and must be parsed before it can be compared as a time.
     */
    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }
}
