/*
 * Static wrappers for the search-history table. Each opens its own `SearchDBHelper`, performs one
 * operation, closes the helper, and only prints exceptions.
 */
package com.melvetro.gc.utils;

import android.content.Context;

import java.util.ArrayList;

public class SearchRecord {
	
	/**
	 * 添加搜索记录
	 * @param key 搜索关键字
	 */
	
	public static void add2SearchRecord(String key,Context mContext){
		try {
			SearchDBHelper db=new SearchDBHelper(mContext);
			SearchDBHelper.Info info=new SearchDBHelper.Info();
			info.keywords=key;
			db.addFileInfoRecord(info);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询全部记录数
	 * @return 全部记录数
	 */
	
	public static int getSearchRecordCount(Context mContext){
		// Stays 0 if the query throws.
		int all=0;
		try {
			SearchDBHelper db=new SearchDBHelper(mContext);
			all=db.getFileInfoListCount();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return all;
	}
	
	/**
	 * 查询全部记录
	 * @return 全部记录
	 */
	public static ArrayList<SearchDBHelper.Info> getSearchRecordList(Context mContext){
		ArrayList<SearchDBHelper.Info> infos=null;
		try {
			SearchDBHelper db=new SearchDBHelper(mContext);
			infos=db.getFileInfoList();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Callers must handle null, which stands for a failed read; an empty table gives an
			// empty list instead.
			infos=null;
		}
		return infos;
	}
	/**
	 * 删除全部
	 */
	public static void deleteAllRecord(Context mContext){
		try {
			SearchDBHelper db=new SearchDBHelper(mContext);
			db.delAllRecord();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除对应关键字
	 */
	public static void deleteRecordByKey(String key,Context mContext){
		try {
			SearchDBHelper db=new SearchDBHelper(mContext);
			db.delFileInfoRecord(key);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
