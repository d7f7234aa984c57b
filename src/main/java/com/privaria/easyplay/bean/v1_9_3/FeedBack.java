/*
 * Holds one feedback submission: its text plus the device's MAC address and a Wi-Fi identifier,
 * all as strings. Fields start null, and setters store their argument without checks.
 */
package com.privaria.easyplay.bean.v1_9_3;

/**
 * 意见反馈
 */
@SuppressWarnings("unused")
public class FeedBack {

    /**
     * 反馈内容
     */
    private String content;

    /**
     * 手机MAC地址
     */
    private String mac;

    /**
     * WIFI标识
     */
    private String wifiid;


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getWifiid() {
        return wifiid;
    }

    public void setWifiid(String wifiid) {
        this.wifiid = wifiid;
    }
}
