/*
 * Fetches the current user's daily task list from EasyPlayService on a background thread and
 * replaces the local TaskDB contents with it. getTaskList sends the caller's `what` code to the
 * handler only when a non-empty list was stored, then sends code 1 after the try block whether or
 * not the fetch succeeded. A successful store writes the current time under the last_oneday
 * preference, which isUpdate compares against one day. getInstance keeps one shared instance bound
 * to the first context passed.
 */
package com.melvetro.gc.utils.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melvetro.gc.utils.AppPreferencesUtil;
import com.melvetro.gc.utils.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privaria.easyplay.bean.v1_9_3.Task;
import com.privaria.easyplay.service.EasyPlayService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class TaskUpdate {

	/**
	 * Preference key holding the millisecond time of the last successful store; 0 means nothing
	 * has been stored.
	 */
	private static final String TIME_ONEDAY 	= "last_oneday";

	private static TaskUpdate mInstance = null;

	private Context context;

	public TaskUpdate(Context context) {
		this.context = context;
	}

	/**
	 * Creates the instance on first call; the context passed on later calls is ignored.
	 */
	public static TaskUpdate getInstance(Context context) { 
		if (mInstance == null) { 
			mInstance = new TaskUpdate(context);
		} 

		return mInstance;
	}

	/**
	 * Returns at once; the network fetch and database write run on a new thread, and results reach
	 * the caller only as handler messages.
	 */
	public synchronized void getTaskList(final Handler handler, final int what) {
		new Thread(){
			public void run() {

				try {
					EasyPlayService mService = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
					// Blocking call; a null or empty result makes updateTaskList return false, so
					// no `what` message is sent.
					ArrayList<Task> list = mService.syncDailyTask(TaskManager.getInstance(context).getUserId());
					System.out.println("开始下载-------------------");
					if (updateTaskList(list)) {
						Message message = handler.obtainMessage();
						message.what = what;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Placed after the try/catch, so code 1 follows the optional `what` message and is
				// also sent when the fetch threw.
				Message message = handler.obtainMessage();
				message.what = 1;
				handler.sendMessage(message);
			};
		}.start();
	}

	@SuppressWarnings("unused")
	@Deprecated
	private ArrayList<Task> parserJson(String jsonResult) {
		ArrayList<Task> list = null;
		if (jsonResult != null && !jsonResult.trim().equals("")) {
			Gson gson = new Gson();
			list = new ArrayList<Task>();
			Type listType = new TypeToken<List<Task>>(){}.getType();
			list = gson.fromJson(jsonResult, listType);
		}
		
		return list;
	}

	/**
	 * True when no time is stored or at least 86400 seconds have passed; for a store 3 hours ago
	 * the gap is 10800 seconds, below 86400, so the result is false.
	 */
	private boolean isUpdate() {
		boolean isUpdate = true;
		long oldTime = AppPreferencesUtil.getLongPref(context, TIME_ONEDAY, 0L);
		if (oldTime != 0L) {
			long curIime = (new Date()).getTime();
			// stored times are in milliseconds, the limit is one day in seconds
			if ((((curIime-oldTime)/1000)) < (24 * 60 * 60)) {
				isUpdate = false;
			}
		}

		return isUpdate;
	}

	/**
	 * A null or empty list leaves the table and the timestamp untouched and returns false.
	 */
	private boolean updateTaskList(ArrayList<Task> list) {

		boolean isSuccess = false;
		if (list != null && !list.isEmpty()) {
			isSuccess = true;
			System.out.println("下载完成-------------------");
			// Clearing before inserting keeps tasks absent from the new list from remaining; the
			// timestamp is written only after the insert.
			TaskDB.getInstance(context).deleteTaskTable();
			System.out.println("清除完成-------------------");
			TaskDB.getInstance(context).insertOrUpdateTaskList(list);
			System.out.println("插入完成-------------------");
			AppPreferencesUtil.setLongPref(context, TIME_ONEDAY, (new Date()).getTime());
		}

		return isSuccess;
	}

}
