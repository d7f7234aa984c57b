package com.privaria.easyplay.bean.v1_9_3;

/**
 * 广告
 */
@SuppressWarnings("unused")
public class Advertisement {

}
