package com.privaria.easyplay.bean.v1_9_3;

/**
 * 安装记录
 */
@SuppressWarnings("unused")
public class InstallRecord {

}
