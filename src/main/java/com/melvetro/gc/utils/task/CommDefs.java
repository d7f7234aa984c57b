/*
 * Shared constants for the task database and its table, task types, task result codes, and the
 * arg1 status codes that ScoreShopManager puts in its messages.
 */
package com.melvetro.gc.utils.task;

public class CommDefs {

	/** 定义空值 */
	static final public String VALUE_STR_NULL = "0";
	static final public int VALUE_INT_NULL = 0;
	static final String TASK_DBNAME = "wf_task.db";
	static final public int TASK_DBVERSION = 1;
	static final public String TASK_TABLE = "wf_task";
	/**
	 * Column clause for the task table; every column is TEXT, so numeric values are stored as
	 * strings.
	 */
	static final public String TASK_TABLE_ITEM = "(userid TEXT,taskid TEXT,typeid TEXT,asid TEXT,type TEXT,subtype TEXT,name TEXT,content TEXT,prize TEXT,condition TEXT,complete TEXT,progress TEXT,astype TEXT,icon TEXT,pkgname TEXT)";
	
	static final public int TASK_TYPE_FRESH = 0x01;
	static final public int TASK_TYPE_DAILY = 0x02;
	
	static final public int TASK_SUCCESS = 0x00;
	static final public int TASK_FAIL = 0x01;
	static final public int TASK_NONEED = 0x02;
	static final public int TASK_UPDATE = 0x03;
	
	static final public int TASK_GAME_DETAIL = 0x04;
	static final public int TASK_GAME_COMMENT = 0x05;
	
	static final public int TASK_GAME_CHECKIN = 0x06;
	static final public int TASK_GAME_CHECKIN_DAY = 0x07;
	static final public int TASK_GAME_CHECKIN_INFO = 0x08;
	
	/**
	 * Maps null to VALUE_STR_NULL ("0") and any other value to its decimal string, so 12 gives
	 * "12", which fits the all-text columns.
	 */
	public static String toString(Integer value) {
        return value == null ? VALUE_STR_NULL : String.valueOf(value);
    }
	
	//积分商城消息
	public static final int SCORCESHOP_FAIL = 1;
	/**
	 * ScoreShopManager sends only SCORCESHOP_FAIL or SCORCESHOP_SUCCESS, in msg.arg1.
	 */
	public static final int SCORCESHOP_SUCCESS = 2;
	public static final int SCORCESHOP_GOOD = 3;
	public static final int SCORCESHOP_TRADE = 4;
	public static final int SCORCESHOP_RECORD = 5;
}
