package com.privaria.easyplay.bean.v1_9_3;

/**
 * 启动记录
 */
@SuppressWarnings("unused")
public class StartRecord {

}
