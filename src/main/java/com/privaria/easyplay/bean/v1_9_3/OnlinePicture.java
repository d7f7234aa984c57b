/*
 * Wraps a single picture address string, which is null until setAddress runs and is stored without
 * checks.
 */
package com.privaria.easyplay.bean.v1_9_3;

/**
 * 在线图片
 */
@SuppressWarnings("unused")
public class OnlinePicture {

    /**
     * 图片地址
     */
    private String address;


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
