package com.privaria.easyplay.bean.v1_9_3;

/**
 * 应用截图
 */
@SuppressWarnings("unused")
public class Picture {

}
