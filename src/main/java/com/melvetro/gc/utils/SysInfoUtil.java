/*
 * Caches activity notifications as a JSON list in the "sysinfo" preferences, each paired with a
 * read flag. `getNewList` loads the cache, then fetches on a background thread. `createNewList`
 * rebuilds the cache only when the fetched first id is newer than the stored first id. It keeps
 * read flags, optionally posts a system notification, and sends `GET_SYSINFO_SUCCESS` to the
 * handler. `getUnreadSysInfo` counts entries whose flag is false.
 */
package com.melvetro.gc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.melvetro.gc.activity.SysInfoActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privaria.easyplay.bean.ActivityNotification;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.List;

public class SysInfoUtil {
	public Context mContext;
	private SharedPreferences stInfo;
	private SharedPreferences.Editor edInfo;
	private Gson gsonInfo;
	//获取新的Notification
	private EasyPlayService infosService;
	/**
	 * Set by the fetch thread and read by `createNewList`, so `createNewList` needs a prior fetch.
	 */
	private List<ActivityNotification> newList;
	private List<NotificationUtil> listNotification;
	private List<NotificationUtil> listTmp;
	public static int GET_SYSINFO_SUCCESS = 0;
	private HandleMsgCallBack msgCallback;
	
	public SysInfoUtil(Context mContext) {
		this.mContext = mContext;
		stInfo = mContext.getSharedPreferences("sysinfo", Context.MODE_PRIVATE);
		edInfo = stInfo.edit();
		gsonInfo = new Gson();
	}
	
	public List<NotificationUtil> getDefaultList() {
		String json = stInfo.getString("sysinfo", "empty");
		// The "empty" default marks a missing cache and yields null rather than an empty list.
		return !json.equals("empty")?gsonInfo.fromJson(json, new TypeToken<List<NotificationUtil>>() {}.getType()):null;
	}

	public void setDefaultList(List<NotificationUtil> data) {
		String ssList = gsonInfo.toJson(data);
		// Clearing the editor drops every key in the "sysinfo" file before the new list is
		// written.
		edInfo.clear();
		edInfo.putString("sysinfo", ssList);
		edInfo.commit();
	}
	
	public void getNewList(final Handler handler, final boolean showNotification) {
		// Loaded on the calling thread before the fetch starts, so the merge compares against this
		// snapshot.
		listNotification = getDefaultList();
		new Thread() {

			public void run() {
				try {
					SharedPreferences prefuserstatus = mContext
							.getSharedPreferences("userstatus", Context.MODE_PRIVATE);
					// May be null when no user is stored; it is passed to the service as is.
					String username = prefuserstatus.getString("username", null);
					infosService = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
					newList = infosService.getActivityNotification(username);
					if(infosService != null && newList != null) {
						createNewList(handler, showNotification);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	public void createNewList(Handler handler,boolean showNotification) {
		int lastId = 0;
		int newId = 0;

		// Only the first entries' ids are compared. Example: stored first id 5 and fetched first
		// id 7 rebuild the list; a fetched first id of 5 or less changes nothing and sends no
		// message.
		if (listNotification != null && listNotification.size() != 0) {
			lastId = listNotification.get(0).getNotification().getId();
		}

		if (newList != null && newList.size() != 0) {
			newId = newList.get(0).getId();
		}

		if (newId > lastId) {				
			listTmp = new ArrayList<NotificationUtil>();
			for (int i = 0; i < newList.size(); i++) {
				NotificationUtil nu = new NotificationUtil();
				nu.setNotification(newList.get(i));
				// New entries start unread. Older entries take their read state from the stored
				// entry with the same id; one that was not stored starts unread.
				if (newList.get(i).getId() > lastId) {
					nu.setState(false);
				}else{
					for (NotificationUtil old : listNotification) {
						if (old.getNotification().getId().equals(newList.get(i).getId())) {
							nu.setState(old.getState());
						}
					}
				}
				listTmp.add(nu);
			}
			listNotification = listTmp;
			// Only the first fetched entry is shown as a notification.
			if (showNotification) {
				showNotification(newList.get(0));				
			}
			setDefaultList(listNotification);
			if (handler != null) {
				handler.sendEmptyMessage(GET_SYSINFO_SUCCESS);
			}
		}
	}

	/**
	 *  新的活动推送，显示新活动消息
	 */
	public void showNotification(ActivityNotification info) {
		msgCallback=new HandleMsgCallBack(mContext);
		msgCallback.setIntent(SysInfoActivity.class);
		// Type 1 is set on the entry before handing it to the callback that opens SysInfoActivity.
		info.setNoticeType(1);
		msgCallback.handleMsg(info);
	}
	
	/**
	 * Reads the cache afresh, so it reflects the last `setDefaultList`; a missing cache counts as
	 * 0.
	 */
	public int getUnreadSysInfo() {
		int count = 0;
		try {
			List<NotificationUtil> data = getDefaultList();
			if (data != null && data.size() > 0) {
				for (NotificationUtil n : data) {
					if (!n.getState()) {
						count++;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
}
