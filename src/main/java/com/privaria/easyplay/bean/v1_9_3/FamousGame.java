package com.privaria.easyplay.bean.v1_9_3;

/**
 * 名游
 */
@SuppressWarnings("unused")
public class FamousGame {

}
