/*
 * Receives push notifications as a MessageCallback and turns them into UI signals and system
 * notifications. handleMsg first pings the main handler with message 0. A notice whose content is
 * "201" then clears the "isonline" preference, posts a relogin notification and sends message 3 to
 * the personal-screen handler. Any other notice is shown through NotificationMgr and sends message
 * 4. The two handlers are static, so any instance's handleMsg signals whichever screens last
 * registered through the setters.
 */
package com.melvetro.gc.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;

import com.melvetro.gc.activity.PersonalActivity;
import com.google.gson.Gson;
import com.privaria.easyplay.bean.ActivityNotification;
import com.privaria.easyplay.service.EasyPlayService;
import com.privaria.xmpp.MessageCallback;

import java.util.List;

/**
 * 
 * 类说明：消息接管
 */
public class HandleMsgCallBack implements MessageCallback {
	
	/**
	 * Context used for preferences, system services, resources and notifications.
	 */
	private  Context mContext = null;
	
	 private Gson gson;
	 private List<ActivityNotification> newList;
	 NotificationManager notificationManager;
	 EasyPlayService infosService;
	 /**
	  * Static, so a handler set once is shared by every instance until it is replaced.
	  */
	 private static Handler personActivityHandler = null;
	 private static Handler mainHandler = null;
	 private SharedPreferences sp;
	 private SharedPreferences.Editor ed;
	 private Class className;
	/**
	 * Also sets the global MyApplication.JAR_PACKAGE_NAME to the app package plus ".R", which is a
	 * side effect beyond this instance. It opens the "sysinfo" preferences and keeps one editor
	 * for getNewList.
	 */
	public HandleMsgCallBack(Context context){
		mContext = context;	
		 MyApplication.JAR_PACKAGE_NAME = mContext.getPackageName()+".R";
		 sp = mContext.getSharedPreferences("sysinfo", Context.MODE_PRIVATE);
		 ed = sp.edit();
	}
	public static void setPersonActivityHandler(Handler personActivity) {
		personActivityHandler = personActivity;
	}
	
	public static void setMainHandler(Handler mainActivity) {
		mainHandler = mainActivity;
	}
	  
	@Override
	public void handleMsg(ActivityNotification activityNotification){
		// Message 0 goes out for every notice, before the content is checked.
		if (mainHandler != null) { // 更新UI
			mainHandler.sendEmptyMessage(0);
		}
		// getNoticeContent is called without a null check, so a notice with null content throws
		// here.
		if(activityNotification.getNoticeContent().equals("201")){
			showNotificationPersonal();
			// The online flag is cleared before the personal screen is told, so that screen reads
			// it as offline when handling message 3.
			UserPreferenceUtil.setBooleanPref(mContext, "isonline", false);
			if (personActivityHandler != null) {
				personActivityHandler.sendEmptyMessage(3);
			}
		}else{
			new NotificationMgr(mContext).showNotificationMsg(activityNotification);
			// Unlike the "201" branch, personActivityHandler is not checked for null here. When no
			// handler is registered, the resulting exception is caught and printed.
			try {
					personActivityHandler.sendEmptyMessage(4);		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Notification icon and strings are looked up by name through MyApplication.getNewId, not
	 * through R constants. Tapping the notification opens PersonalActivity with "islogout" set to
	 * true. The fixed id passed to notify means a new relogin notice replaces the one already
	 * shown.
	 */
	private void showNotificationPersonal() {
		notificationManager = (NotificationManager) mContext
		.getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification notification = new Notification(
				MyApplication.getNewId("drawable", "wf_icon"),
			mContext.getResources().getString(MyApplication.getNewId("string", "wf_personal_relogin")),
				System.currentTimeMillis());
	    // Auto-cancel removes the notification once tapped; the light flags make the LED flash
	    // blue.
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	    notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;
		CharSequence contentTitle = mContext.getResources().getText(MyApplication.getNewId("string", "wf_app_name"));
		CharSequence contentText = mContext.getResources().getString(MyApplication.getNewId("string", "wf_personal_relogin"));
		Intent notificationIntent = new Intent(mContext, PersonalActivity.class);
		notificationIntent.putExtra("islogout", true);
		PendingIntent contentItent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(mContext, contentTitle, contentText,
				contentItent);
		notificationManager.notify(1014, notification);   
	}
	/**
	 * String messages are accepted and dropped.
	 */
	@Override
	public void handleMsg(String message) {
	}
	
	
	
	 public void setIntent(Class className)
	    {	
	    	this.className = className;
	    }
	 /**
	  * Runs the fetch on a new thread, because EasyPlayService makes a service call. The username
	  * comes from the "userstatus" preferences, and the result is stored through getNewList on
	  * that same thread.
	  */
	 private  void getData() {
	      gson = new Gson();
	        //获取消息列表
			
			  new Thread(){
				public void run() {
					
					try {
						String userName=mContext.getSharedPreferences(
								"userstatus" , Context.MODE_PRIVATE).getString(
										"username", null);
						infosService = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
						newList = infosService.getActivityNotification(userName);
						getNewList();
					} catch (Exception e) {
					    e.printStackTrace();
					}		 		
				  };
			  }.start();
	    }
	 /**
	  * Needs gson, which only getData creates; calling it before getData throws. ed.clear()
	  * empties the whole "sysinfo" file, so the JSON list is the only entry left afterwards.
	  */
	 public void getNewList() { 
	        String ssList =gson.toJson(newList);
	        ed.clear();
			ed.putString("sysinfo", ssList);
			ed.commit();
	    }
	 /**
	  * Asks ActivityManager for only the single most recent task, and returns true only when that
	  * task's top activity belongs to the given package. An empty task list gives false.
	  */
	 private boolean isTopActivity(String packageName) {
		 
		 ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		
		 List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		
		if (tasksInfo.size() > 0) {
		
		//找到本应用的 packgename
		if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName()))
			
		  return true ;

		             		} 
		
		             		return false;

		     } 
}
