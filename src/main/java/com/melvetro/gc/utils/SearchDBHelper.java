/*
 * Keeps a list of search keywords in a small SQLite table, one row per distinct keyword with an
 * optional extra text. All methods share one writable database handle, which is opened lazily on
 * first use and marked by `isopen`. They all synchronize on `lock`; methods that call
 * `haveFileInfoByWord` from inside that block re-enter the same lock on the same thread. `close`
 * releases the handle, and the next call reopens it.
 */
package com.melvetro.gc.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SearchDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "FileDBHelper";
	private SQLiteDatabase sql = null;
	private boolean isopen = false;
	private Object lock = new Object();
	/**
	 * The order here sets the cursor indexes read in `getFileInfoList`: 0 id, 1 keywords, 2 comm.
	 */
	String[] columns = 
	{ "_id", "keywords", "comm"};
	static class FavoriteDBInfo
    {
    	public static final String DB_NAME = "searchrecord.db";
        public static final String TABLE_NAME = "recordtable";      		
        public static final int DB_VERSION = 1;
        /**
         * `keywords` must be non-null; `comm` may be null.
         */
        public static final String CREATE_TABLE = "create table IF NOT EXISTS recordtable(_id integer primary key autoincrement,keywords varchar(100) not null, comm varchar(100));";
        public static final String ID = "_id";
        public static final String KEYWORDS = "keywords";     
        public static final String COMM = "comm";              
    }

	public static class Info {
        public long id = 0;
	    public String keywords = "";
	    public String comm = "";
	   
	    public Info(long id, String keywords, String comm) {
	        this.id = id;
	        this.keywords = keywords;
	        this.comm = comm;
	    }
	    
	    public Info() {
	        
	    }
	    
	}
    
    public SearchDBHelper(Context context) {
        super(context, FavoriteDBInfo.DB_NAME, null,
                FavoriteDBInfo.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL(FavoriteDBInfo.CREATE_TABLE);
    }

    /**
     * Does nothing, so raising DB_VERSION would keep the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {        
    }

    
    public void close() {
    	// Closes only a handle this helper opened, then clears the flag so the next operation
    	// reopens the database.
    	if (isopen) {
			sql.close(); 
			isopen = false;
		}
    }
    
    /**
     * 添加搜索记录
     * @param info 对象
     * @return 执行添加是否成功
     */
    public boolean addFileInfoRecord(Info info) {
    	boolean result = false;
    	synchronized (lock) { 
    		if (!isopen) {
    			isopen = true;
				sql = getWritableDatabase();
			}
			// A keyword already stored is not inserted again and the method returns false, so
			// duplicates are skipped rather than reported as errors.
			if (!haveFileInfoByWord(info.keywords)) {
				ContentValues values = new ContentValues();
				values.put(FavoriteDBInfo.KEYWORDS, info.keywords);
				values.put(FavoriteDBInfo.COMM, info.comm);
				long id = sql.insert(FavoriteDBInfo.TABLE_NAME, null, values);
				// `insert` returns -1 when the row cannot be written, which leaves the result
				// false.
				if (id > 0) {
					result = true;
				}
			}
		}
    	return result;
    }
    
    /**
     * 删除所有搜索记录
     * @return 删除成功 true
     */
    public boolean delAllRecord() {
    	// Returns true even if the table was already empty.
    	boolean result = true;
    	synchronized (lock) { 
    		if (!isopen) {
    			isopen = true;
				sql = getWritableDatabase();
			}
			String sqlText="delete from recordtable";
			sql.execSQL(sqlText);
		}
    	return result;
    }

    public int getFileInfoListCount()
    {
    	int count = 0;
    	synchronized (lock) { 
    		if (!isopen) {
				isopen = true;
				sql = getWritableDatabase();
			}
			ArrayList<Info> infoList = new ArrayList<Info>(); 
			Cursor cur = null;

			cur = sql.query(FavoriteDBInfo.TABLE_NAME, columns,
					null, null, null, null, null);
			
			// Rows are counted by stepping through a cursor over every row; an empty table gives
			// 0.
			while(cur.moveToNext())
			{
				count++;
			}
			cur.close();
			System.gc();
    	}
    	return count; 
    }
    /**
     * 获取所有搜索记录
     * @return 整个表的值
     */
    public ArrayList<Info> getFileInfoList()
    {
    	// Returns rows in the order SQLite yields them for an unordered query; an empty table
    	// gives an empty list.
    	synchronized (lock) { 
    		if (!isopen) {
				isopen = true;
				sql = getWritableDatabase();
			}
			ArrayList<Info> infoList = new ArrayList<Info>(); 
			Cursor cur = null;

			cur = sql.query(FavoriteDBInfo.TABLE_NAME, columns,
					null, null, null, null, null);
			
			while(cur.moveToNext())
			{
				Info info = new Info();
				info.id = cur.getLong(0);	
				info.keywords = cur.getString(1);
				info.comm = cur.getString(2);
				infoList.add(info);
			}
			cur.close();
			System.gc();
			return infoList; 
    	}
    }

    /**
     * 删除指定关键字
     * @param keywords 要删除的键值
     * @return 删除成功 true or 失败 false
     */
    public boolean delFileInfoRecord(String keywords) {
    	// Returns true whether or not any row matched the keyword.
    	boolean result = true;
    	synchronized (lock) { 
    		if (!isopen) {
    			isopen = true;
				sql = getWritableDatabase();
			}
			sql.delete(FavoriteDBInfo.TABLE_NAME,
					FavoriteDBInfo.KEYWORDS+"=?", new String[] { String.valueOf(keywords) });
		}
    	return result;
    }
    
    /**
     * 查询关键字是否存在
     * @param keywords 要查询的键值
     * @return 存在 true or 不存在 false
     */
    public boolean haveFileInfoByWord(String keywords) {
    	boolean result = false;
    	synchronized (lock) { 
    		if (!isopen) {
    			isopen = true;
				sql = getWritableDatabase();
			}
			Cursor cursor;
			String[] columns = { FavoriteDBInfo.ID };
			
			String selection = " "+FavoriteDBInfo.KEYWORDS+" = ?";
			cursor = sql.query(FavoriteDBInfo.TABLE_NAME, columns,
					selection, new String[] { String.valueOf(keywords) }, null, null, null);
			
			// Any matching row makes the result true; the loop only checks for existence.
			while(cursor.moveToNext())
			{
				result = true;
			}
			cursor.close();
			System.gc();
		}
    	return result;			
    }
    
    /**
     * 更新关键字
     * @param oldKeywords 
     * @param newKeywords
     * @return 修改成功 true or 失败 false
     */
    public boolean updateFileInfoRecord(String oldKeywords, String newKeywords) {
    	boolean result = true;
    	synchronized (lock) { 
    		if (!isopen) {
    			isopen = true;
				sql = getWritableDatabase();
			}
    		// A missing old keyword returns false without writing anything; otherwise it returns
    		// true however many rows `update` changed.
    		if (!haveFileInfoByWord(oldKeywords)) {
				result = false;
			}
			else
			{
				ContentValues values = new ContentValues();
				values.put(FavoriteDBInfo.KEYWORDS, newKeywords);
				sql.update(FavoriteDBInfo.TABLE_NAME, values,
						FavoriteDBInfo.KEYWORDS+" = ?", new String[] { String.valueOf(oldKeywords) });
			}
		}
    	return result;
    }
}
