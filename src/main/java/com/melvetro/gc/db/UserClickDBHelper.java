/*
 * Stores user click records in an SQLite table of four integer columns plus an autoincrement id.
 * The shared db field is reused across calls: insert, getCount and query always reopen it, while
 * delete and drop reopen only if it is null. close releases the last cursor and the database and
 * clears db so the next call reopens it.
 */
package com.melvetro.gc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户点击记录
 */
public class UserClickDBHelper extends SQLiteOpenHelper{
	
	private static final String TAG = "UserClickDBHelper";
	
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "user_click_records.db";
	private static final String TBL_NAME = "user_click_records";
	
	/**用户id列*/
	public static final String col_userid = "userid";
	/**内容id*/
	public static final String col_relevance = "relevance";
	/**内容类型*/
	public static final String col_type = "type";
	/**来源id*/
	public static final String col_fromid = "fromid";
	
	/**
	 * _id is generated by SQLite, and delete(int) matches on it.
	 */
	private static final String CRT_TBL = "create table user_click_records(" +
			"_id integer primary key autoincrement," +
			"userid integer," +
			"relevance integer," +
			"type integer," +
			"fromid integer);";
	
	private SQLiteDatabase db = null;
	/**
	 * Holds the cursor from the latest getCount or query; close() releases it.
	 */
	private Cursor cursor = null;
	
	
	public UserClickDBHelper(Context context) {
		super(context,DB_NAME,null,DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created, so this is the sole place the table
		// is made.
		this.db = db;
		this.db.execSQL(CRT_TBL);
	} 

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		
	}
	
	/**插入*/
	public void insert(int userid, int type, int fromid, int relevance){
		// Argument order (userid, type, fromid, relevance) differs from the column order, so
		// callers must pass values by this signature.
		db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(col_userid, userid);
		cv.put(col_relevance, relevance);
		cv.put(col_type, type);
		cv.put(col_fromid, fromid);
		db.insert(TBL_NAME, null, cv);
	}
	
	/**获取表记录数*/
    public int getCount(){
    	int cnt = 0;
    	db = getReadableDatabase();
		// Counts rows by walking every row of a full-table query, so the cost grows with table
		// size.
		cursor = db.query(TBL_NAME, null, null, null, null, null, null);
		while(cursor.moveToNext()){
			cnt ++;
		}
		return cnt;
    }
	
   public List<UserClickRecord> query(){
   	db = getReadableDatabase();
   	List<UserClickRecord> list = new ArrayList<UserClickRecord>();
	cursor = db.query(TBL_NAME, null, null, null, null, null, null);
	while(cursor.moveToNext()){
		UserClickRecord obj = new UserClickRecord();
		// Columns are found by name, so the query result's column order does not matter.
		obj.setUserid(cursor.getInt(cursor.getColumnIndex(col_userid)));
		obj.setRelevance(cursor.getInt(cursor.getColumnIndex(col_relevance)));
		obj.setType(cursor.getInt(cursor.getColumnIndex(col_type)));
		obj.setFromid(cursor.getInt(cursor.getColumnIndex(col_fromid)));
		list.add(obj);
	}
	cursor.close();
	return list;
   }
    
   /**删除某行*/
   public void delete(int id){
	   if (db == null) db = getWritableDatabase();
	   // Deletes the row whose _id equals id; an id with no row deletes nothing.
	   db.delete(TBL_NAME, "_id=?", new String[]{String.valueOf(id)});
   }
   
   /**删除所有行*/
   public void delete(){
		if (db == null) 
			db = getWritableDatabase();
		// A null where clause removes every row but keeps the table.
		db.delete(TBL_NAME, null, null);
   }
   
   /**删表*/
   public void drop(){
		if (db == null) 
			db = getWritableDatabase();
		// After this the table is gone until the database file is recreated, since only onCreate
		// builds it.
		db.execSQL("drop table if exists " + TBL_NAME);
	}
   
   @Override
   public void close(){
	   if (cursor != null) cursor.close();
	   if (db != null) db.close();
	   // Clearing db makes delete and drop reopen the database instead of using a closed handle.
	   db = null;
   }

	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}
   
}
