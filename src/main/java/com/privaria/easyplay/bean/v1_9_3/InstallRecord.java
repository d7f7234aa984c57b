/*
 * Holds one install event as three strings: channel number, device MAC address and phone model.
 * Nothing is checked or normalized; each value, including null, is kept exactly as the setter
 * receives it.
 */
package com.privaria.easyplay.bean.v1_9_3;

/**
 * 安装记录
 */
@SuppressWarnings("unused")
public class InstallRecord {

    /**
     * 渠道号
     */
    private String channelId;

    /**
     * 手机MAC地址
     */
    private String mac;

    /**
     * 手机型号
     */
    private String phoneType;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }
}
