/*
 * Fetches activity lists, a single activity and join requests from EasyPlayService, each on its
 * own background thread, and hands the outcome to the caller's Handler as a Message. Every public
 * method follows the same path: get the service for MyApplication.CHANNEL_ID, make one call, then
 * post either a result code from this class with the data in obj or arg1, or
 * Comments.COMMENT_ERROR. The Handler runs messages on its own Looper's thread, so callers can
 * update the UI in handleMessage while the network call stays off it.
 */
package com.melvetro.gc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.privaria.easyplay.bean.v1_9_3.Activity;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.List;

public class Activites {
	
	/**
	 * ACTIVITY_MINE, ACTIVITY_OPEN and ACTIVITY_CLOSE carry a List<Activity> in obj, and
	 * ACTIVITY_BYID carries a single Activity.
	 */
	public static final int ACTIVITY_MINE = 801;
	public static final int ACTIVITY_OPEN = 802;
	public static final int ACTIVITY_CLOSE = 803;
	public static final int ACTIVITY_BYID = 804;
	/**
	 * These are the msg.what codes for results. A null list or activity from the service, or a
	 * failed request, is reported as Comments.COMMENT_ERROR instead.
	 */
	public static final int ADDSPECIAL_ACTIVITY_RESULT=806;
	
	private Context mContext;
	
	public Activites(Context context) {
		this.mContext = context;
	}
	
	// 获取自己参与和自建的活动
	public void getMyActivityByUserName(final String userName,
			final Handler handler, final int start, final int len) {
		// Each call starts a fresh thread, so overlapping requests are not serialized and their
		// replies reach the handler in completion order, not call order.
		new Thread() {
			@Override
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					// start and len go to the service unchanged; no range check is made here.
					List<Activity> myactivity = eps.getUserAttendActivities(start,len,userName);
					if (myactivity != null) {
						Message msg = Message.obtain();
						msg.what = ACTIVITY_MINE;
						msg.obj = myactivity;
						// Message.obtain takes a pooled Message; once sent it belongs to the
						// handler's queue and is not touched again here.
						handler.sendMessage(msg);
					}else {
						handler.sendEmptyMessage(Comments.COMMENT_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including one from the service lookup, ends in the same
					// COMMENT_ERROR as a null list, so the handler cannot tell the two apart.
					handler.sendEmptyMessage(Comments.COMMENT_ERROR);
				}
			}
		}.start();
	}

	// 获取正在进行中的活动
	public void getActivity_ing(final Handler handler, final int start, final int len) {
		new Thread() {
			@Override
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					List<Activity> activity_ing = eps.getOpenActivities(start,len);
					if (activity_ing != null) {
						Message msg = Message.obtain();
						msg.what = ACTIVITY_OPEN;
						msg.obj = activity_ing;
						handler.sendMessage(msg);
					}else {
						handler.sendEmptyMessage(Comments.COMMENT_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Comments.COMMENT_ERROR);
				}
			}
		}.start();
	}

	// 获取已结束的活动
	public void getActivity_ed(final Handler handler, final int start, final int len) {
		new Thread() {
			@Override
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					List<Activity> activity_ed = eps.getClosedActivities(start,len);
					if (activity_ed != null) {
						Message msg = Message.obtain();
						msg.what = ACTIVITY_CLOSE;
						msg.obj = activity_ed;
						handler.sendMessage(msg);
					}else {
						handler.sendEmptyMessage(Comments.COMMENT_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Comments.COMMENT_ERROR);
				}
			}
		}.start();
	}

	// 根据Id获取活动
	public void getActivityById(final int id,final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					// A null Activity is reported as COMMENT_ERROR rather than ACTIVITY_BYID.
					Activity activity = eps.getActivity(id);
					if (activity != null) {
						Message msg = Message.obtain();
						msg.what = ACTIVITY_BYID;
						msg.obj = activity;
						handler.sendMessage(msg);
					}else {
						handler.sendEmptyMessage(Comments.COMMENT_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Comments.COMMENT_ERROR);
				}
			}
		}.start();
	}

	// 添加用户参与活动
	public void addSpecialActivity(final String userName, final String mobile,
			final int activityId, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					int result = eps.addSpecialActivity(userName, mobile, activityId);
					// A result of -1 (the join failed) is reported as COMMENT_ERROR. Any other value
					// reaches the caller in arg1, with obj left empty.
					if (result != -1) {
						Message msg=Message.obtain();
						msg.what=ADDSPECIAL_ACTIVITY_RESULT;
						msg.arg1=result;
						handler.sendMessage(msg);
					}else {
						handler.sendEmptyMessage(Comments.COMMENT_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Comments.COMMENT_ERROR);
				}
			}
		}.start();
	}
}
