/*
 * Keeps download records in one SQLite table through a single writable handle opened on demand.
 * Every read and write takes the static lock, calls open() and works on sql. close() releases the
 * handle under the same lock and resets isopen, so the next call reopens it. All reads go through
 * query, which returns rows sorted by _id. Lookups by name, state or package name are plain
 * equality filters.
 */
package com.melvetro.gc.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 多任务下载记录。每个下载一行，以文件名（"<appId>.apk"）为键，按插入顺序返回。
 * 句柄在第一次调用时打开，close() 之后的下一次调用会重新打开。
 * The service and the downloader threads each hold a helper, so the lock is shared by all.
 */
public class MultiDownLoadDBHelper extends SQLiteOpenHelper {
	private SQLiteDatabase sql = null;
	/**
	 * Tells whether sql holds an open handle. It is read and changed only while lock is held.
	 */
	private boolean isopen = false;
	private static final Object lock = new Object();
	/**
	 * The order matters: query reads the cursor by index, 0 for id through 9 for pkname, matching
	 * the Info constructor parameters.
	 */
	String[] columns = { "id", "name", "url", "position", "state", "progress",
			"appname", "appicon", "appsize", "pkname" };

	static class DownloadDBInfo {
		public static final String DB_NAME = "multidownload.db";
		public static final String TABLE_NAME = "downloadtable";
		public static final int DB_VERSION = 1;
		/**
		 * _id is the autoincrement key used for ordering. id and name carry no uniqueness
		 * constraint, so one name can appear in several rows.
		 */
		public static final String CREATE_TABLE = "create table IF NOT EXISTS downloadtable(_id integer primary key autoincrement,id integer,name varchar(100) not null,url varchar(500),position integer,state integer,progress integer,appname varchar(100),appicon varchar(500),appsize varchar(50),pkname varchar(200));";
		public static final String NAME = "name";
		public static final String STATE = "state";
		public static final String PKNAME = "pkname";
	}

	public static class Info {
		public long id = 0;
		public String name = "";
		public String url = "";
		public long position = 0;
		public int state = 0;
		public int progress = 0;
		public String appname = "";
		public String appicon = "";
		public String appsize = "";
		public String pkname = "";

		public Info(long id, String name, String url, long position, int state,
				int progress, String appname, String appicon, String appsize,
				String pkname) {
			this.id = id;
			this.name = name;
			this.url = url;
			this.position = position;
			this.state = state;
			this.progress = progress;
			this.appname = appname;
			this.appicon = appicon;
			this.appsize = appsize;
			this.pkname = pkname;
		}
	}

	public MultiDownLoadDBHelper(Context context) {
		super(context, DownloadDBInfo.DB_NAME, null, DownloadDBInfo.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DownloadDBInfo.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void close() {
		synchronized (lock) {
			if (isopen) {
				sql.close();
				isopen = false;
			}
		}
	}

	/**
	 * Not synchronized itself; every caller in this class calls it while holding lock.
	 */
	private void open() {
		if (!isopen) {
			isopen = true;
			sql = getWritableDatabase();
		}
	}

	/**
	 * 添加一条下载记录
	 */
	public void addMultiDownLoadRecord(Info info) {
		synchronized (lock) {
			open();
			ContentValues values = new ContentValues();
			values.put("id", info.id);
			values.put("name", info.name);
			values.put("url", info.url);
			values.put("position", info.position);
			values.put("state", info.state);
			values.put("progress", info.progress);
			values.put("appname", info.appname);
			values.put("appicon", info.appicon);
			values.put("appsize", info.appsize);
			values.put("pkname", info.pkname);
			sql.insert(DownloadDBInfo.TABLE_NAME, null, values);
		}
	}

	/**
	 * Each record takes and releases the lock on its own, so another thread's call can run between
	 * two inserts.
	 */
	public void addMultiDownLoadRecordForList(List<Info> list) {
		for (Info info : list) {
			addMultiDownLoadRecord(info);
		}
	}

	public boolean haveMultiDownLoadRecord(String name) {
		// Fetches the matching rows only to count them; no match gives false.
		return query(DownloadDBInfo.NAME, name).size() > 0;
	}

	public void delMultiDownLoadRecord(String name) {
		synchronized (lock) {
			open();
			sql.delete(DownloadDBInfo.TABLE_NAME, DownloadDBInfo.NAME + "=?",
					new String[] { String.valueOf(name) });
		}
	}

	public void delAllRecord() {
		synchronized (lock) {
			open();
			sql.delete(DownloadDBInfo.TABLE_NAME, null, null);
		}
	}

	/**
	 * 更新下载位置、状态和进度
	 */
	public void updateStateMultiDownLoadRecord(String name, long position,
			int state, int progress) {
		synchronized (lock) {
			open();
			ContentValues values = new ContentValues();
			values.put("position", position);
			values.put("state", state);
			values.put("progress", progress);
			// Updates every row with this name, so duplicates stay in step. A name with no row
			// changes nothing.
			sql.update(DownloadDBInfo.TABLE_NAME, values, DownloadDBInfo.NAME
					+ "=?", new String[] { String.valueOf(name) });
		}
	}

	public ArrayList<Info> getDownLoadRecordListByState(int state) {
		return query(DownloadDBInfo.STATE, String.valueOf(state));
	}

	public ArrayList<Info> getDownLoadRecordList() {
		return query(null, null);
	}

	/**
	 * 按包名取最近的一条记录，没有时返回 null
	 */
	public Info getDownLoadInfoByPkgName(String pkgName) {
		ArrayList<Info> list = query(DownloadDBInfo.PKNAME, pkgName);
		// Rows come back sorted by _id, so the last element is the match inserted most recently.
		return list.size() > 0 ? list.get(list.size() - 1) : null;
	}

	public Info getDownLoadRecordListByPkgName(String pkgName) {
		return getDownLoadInfoByPkgName(pkgName);
	}

	private ArrayList<Info> query(String column, String value) {
		synchronized (lock) {
			open();
			ArrayList<Info> infoList = new ArrayList<Info>();
			Cursor cur = sql.query(DownloadDBInfo.TABLE_NAME, columns,
					column == null ? null : column + "=?",
					column == null ? null : new String[] { String.valueOf(value) },
					null, null, "_id");
			while (cur.moveToNext()) {
				infoList.add(new Info(cur.getLong(0), cur.getString(1), cur
						.getString(2), cur.getLong(3), cur.getInt(4), cur
						.getInt(5), cur.getString(6), cur.getString(7), cur
						.getString(8), cur.getString(9)));
			}
			// The cursor is closed before returning, but the database handle stays open for later
			// calls.
			cur.close();
			return infoList;
		}
	}
}
