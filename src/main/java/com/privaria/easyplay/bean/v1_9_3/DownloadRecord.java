/*
 * Holds one download event: which app, which user, when, through which channel, on which phone
 * model and over which network type. It is a plain mutable bean with no logic. Each field is null
 * until set, and no setter validates or converts its argument.
 */
package com.privaria.easyplay.bean.v1_9_3;

import java.util.Date;

/**
 * 下载记录
 */
@SuppressWarnings("unused")
public class DownloadRecord {

    /**
     * 应用id
     */
    private Integer appId;

    /**
     * 用户id
     */
    private Integer userId;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 下载时间
     */
    private Date downloadTime;

    /**
     * 渠道号
     */
    private String channelId;

    /**
     * 手机型号
     */
    private String phoneType;

    /**
     * 网络类型
     */
    private String netType;


    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the stored Date reference itself, so edits to it change this record.
     */
    public Date getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(Date downloadTime) {
        this.downloadTime = downloadTime;
    }

    /**
     * The channel is kept as a String and passed through unchanged, whatever text the setter
     * received.
     */
    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }
}
