package com.privaria.easyplay.bean.v1_9_3;

/**
 * 统计
 */
@SuppressWarnings("unused")
public class Statistics {

}
