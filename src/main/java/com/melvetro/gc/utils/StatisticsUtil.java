/*
 * Records a tracking event on a background thread. The stored user id is read from preferences
 * under "id" (default "0") and inserted with the category, page and position.
 */
package com.melvetro.gc.utils;

import android.content.Context;

import com.melvetro.gc.db.UserClickDBHelper;

public class StatisticsUtil {
	private Context mContext;
	private UserClickDBHelper ucDao;
	private int userId;

	public StatisticsUtil(Context mContext) {
		this.mContext = mContext;
		ucDao = new UserClickDBHelper(mContext);
	}

	/**
	 * @param id 埋点位置序号
	 * @param type 埋点位置所在分类
	 * @param page 埋点位置所在界面
	 */
	public void addStatisticsRecord(final int id, final int type, final int page) {
		new Thread() {
			public void run() {
				try {
					// A stored id that is not a number throws here; the catch prints it and
					// nothing is inserted.
					userId = Integer.valueOf(UserPreferenceUtil.getStringPref(mContext, "id", "0"));
					// The argument order differs from this method's: user id, type, page, then
					// position id.
					ucDao.insert(userId, type, page, id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
}
