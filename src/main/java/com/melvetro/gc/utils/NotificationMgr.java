/*
 * Builds and posts the app's status-bar notifications for downloads, pending updates, server
 * messages, a login reminder and a self-update prompt, and picks the target Intent for a message
 * type. Each posted notification auto-cancels on tap, uses the default lights and a fixed id,
 * sometimes with a tag, so a repeat of the same kind replaces the earlier one. The constructor
 * stores its Context in a static field shared by every instance and by the static getNotifyIntent,
 * so an instance must exist before that method is used, and the most recent instance's Context is
 * the one used.
 */
package com.melvetro.gc.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateFormat;

import com.melvetro.gc.LogoActivity;
import com.melvetro.gc.activity.DownloadManagerActivity;
import com.melvetro.gc.activity.GameColumeActivity;
import com.melvetro.gc.activity.HotGameActivity;
import com.melvetro.gc.activity.SysInfoActivity;
import com.melvetro.gc.activity.SysInfoDetailActivity;
import com.melvetro.gc.activity.TopGameListActivity;
import com.melvetro.gc.activity.VendorGameListActivity;
import com.melvetro.gc.activity.WF_ActivityPlace_Activity;
import com.melvetro.gc.activity.WF_TempActivity;
import com.melvetro.gc.activity.WF_WinnerList_Activity;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.service.DownloadService;
import com.game.gc.R;
import com.privaria.easyplay.bean.ActivityNotification;

import java.util.Date;

public class NotificationMgr {

	// 通知id
	public final static int DOWNLOADING_ID = 1000;
	public final static int DOWNLOAD_FINISH_ID = 2000;
	/**
	 * UPDATE_ID and UPDATE_SELF_ID differ, so the update count and the self-update prompt can be
	 * on screen together.
	 */
	public final static int UPDATE_ID = 3000;
	public final static int UPDATE_SELF_ID = 3001;
	public final static int MESSAGE_ID = 4000;
	public final static int LOGIN_ID = 5000;
	// 管理器
	public NotificationManager notificationManager;
	// 上下文对象
	public static Context mContext;

	/**
	 * Overwrites the static mContext for all instances, not just this one.
	 */
	public NotificationMgr(Context context) {
		mContext = context;
		notificationManager = (NotificationManager) mContext
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Posts under tag "download" with the given id, which hideNotification needs to remove it. The
	 * icon follows the id: DOWNLOADING_ID gives wf_notice_downloading, DOWNLOAD_FINISH_ID gives
	 * wf_notice_finish, any other id gives wf_notice. Tapping opens cls with "update" false.
	 */
	public void showNotification(String contentTitle, String tickerText,
			Class cls, int id) {

		int rID;
		if (id == DOWNLOADING_ID) {
			rID = R.drawable.wf_notice_downloading;
		} else if (id == DOWNLOAD_FINISH_ID) {
			rID = R.drawable.wf_notice_finish;
		} else {
			rID = R.drawable.wf_notice;
		}
		Notification notification = new Notification(rID, tickerText,
				System.currentTimeMillis());
		// 点击后自动清除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS; // 使用系统默认灯光
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;
		Intent notificationIntent = new Intent(mContext, cls);
		notificationIntent.putExtra("update", false);
		// With request code 0, Intents that differ only in extras share one PendingIntent, so
		// FLAG_UPDATE_CURRENT rewrites the extras of earlier notifications aimed at the same
		// activity; DownloadManagerActivity opened here and from showNotification(int) shares one
		// "update" extra.
		PendingIntent contentItent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext, contentTitle, tickerText, contentItent);
		// Only the methods using tag "download" can be cancelled by hideNotification; the others
		// post with a different tag or none.
		notificationManager.notify("download", id, notification);
	}

	/**
	 * 关闭消息
	 * 
	 * @param id
	 */
	public void hideNotification(int id) {
		if (notificationManager != null)
			notificationManager.cancel("download", id);
	}

	/**
	 * Formats the count into the wf_update_content string and also sets it as the notification's
	 * number, so 3 shows both in the text and as the badge count. Tapping opens
	 * DownloadManagerActivity with "update" true.
	 */
	public void showNotification(int number) {
		String title = mContext.getResources().getString(
				R.string.wf_update_title);
		String content = String.format(mContext.getResources().getString(
				R.string.wf_update_content), number);
		Notification notification = new Notification(R.drawable.wf_notice,
				content, System.currentTimeMillis());
		// 点击后自动清除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS; // 使用系统默认灯光
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;
		notification.number = number; // in the status bar
		Intent notificationIntent = new Intent(mContext,
				DownloadManagerActivity.class);
		notificationIntent.putExtra("update", true);
		PendingIntent contentItent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext, title, content,
				contentItent);
		// Posted without a tag, so hideNotification does not remove it.
		notificationManager.notify(UPDATE_ID, notification);
	}

	/**
	 * Posts only when the "showmsg" app setting is true, which is the default. A null activity
	 * id becomes 0, and a null create time is replaced by the current time. Any exception is
	 * printed and nothing more is shown.
	 */
	public void showNotificationMsg(ActivityNotification an) {
		try {
			String title;
			String con;
			String typedate;
			String time;
			Intent notificationIntent;
			PendingIntent contentItent;
			Notification notification;
			int type=0;
			int typeid=0;
			boolean isMsg = AppPreferencesUtil.getBooleanPref(mContext,
					"showmsg", true);
			if (isMsg) {
				con = an.getNoticeContent();
				type = an.getNoticeType();
				// The id is boxed, so null is checked before it is unboxed into an int.
				typeid = an.getActivityId() == null ? 0 : an.getActivityId();
				typedate = "";
				title = an.getNoticeTitle();
				time = an.getCreateTime() == null ? DateFormat.format(
						"yyyy-MM-dd kk:mm", new Date(System.currentTimeMillis()))
						.toString() : DateFormat.format("yyyy-MM-dd kk:mm",
						an.getCreateTime()).toString();

				notificationManager = (NotificationManager) mContext
						.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				notification = new Notification(R.drawable.wf_notice_msg, con,
						System.currentTimeMillis());
				// 点击后自动清除
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				notification.defaults = Notification.DEFAULT_LIGHTS; // 使用系统默认灯光
				notification.ledARGB = Color.BLUE;
				notification.ledOnMS = 5000;

				CharSequence appName = mContext
						.getResources()
						.getText(MyApplication.getNewId("string","wf_app_name"));
				// typedate is always empty here, so the text is the content followed by a newline.
				CharSequence shownText = con + "\n" + typedate;
				// Tapping opens SysInfoDetailActivity with the raw message fields passed as
				// extras.
				notificationIntent = new Intent(mContext,
						SysInfoDetailActivity.class);
				notificationIntent.putExtra("content", con);
				notificationIntent.putExtra("type", type);
				notificationIntent.putExtra("typeid", typeid);
				notificationIntent.putExtra("time", time);
				notificationIntent.putExtra("title", title);
				contentItent = PendingIntent.getActivity(mContext, 0,
						notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(mContext, appName, shownText,
						contentItent);
				// Tag "msg" with the single MESSAGE_ID means each new message replaces the
				// previous one on screen; the download service is started only after a message is
				// posted.
				notificationManager.notify("msg", MESSAGE_ID, notification);
				MultiDownloadService.StartMultiDownloadService(mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the activity for a message type: 1 and any unknown type open SysInfoActivity, 2 and 10
	 * pass typeid as "activity_id", 3 passes "typeid", 4 to 6 pass con as "GameType" with typeid,
	 * and 7 to 9 open TopGameListActivity with GameType -1, -2 or -3 and a title from resources.
	 * Reads the static mContext, so a constructor must have run first.
	 */
	public static Intent getNotifyIntent(String con, int type, int typeid) {
		Intent notificationIntent = new Intent();
		switch (type) {
		case 1:
			notificationIntent.setClass(mContext, SysInfoActivity.class);
			break;
		case 2:
			notificationIntent.setClass(mContext,
					WF_ActivityPlace_Activity.class);
			notificationIntent.putExtra("activity_id", typeid);
			break;
		case 3:
			notificationIntent.setClass(mContext, WF_TempActivity.class);
			notificationIntent.putExtra("typeid", typeid);
			break;
		case 4:
			notificationIntent.setClass(mContext, HotGameActivity.class);
			notificationIntent.putExtra("GameType", con);
			notificationIntent.putExtra("GameTypeId", typeid);
			notificationIntent.putExtra("isNotice", true);
			break;
		case 5:
			notificationIntent.setClass(mContext, VendorGameListActivity.class);
			notificationIntent.putExtra("GameId", typeid);
			notificationIntent.putExtra("GameType", con);
			break;
		case 6:
			notificationIntent.setClass(mContext, GameColumeActivity.class);

			notificationIntent.putExtra("GameType", con);
			notificationIntent.putExtra("GameId", typeid);

			break;
		case 7:
			notificationIntent.setClass(mContext, TopGameListActivity.class);
			notificationIntent.putExtra("GameType", -1);
			notificationIntent.putExtra("GameTitle", mContext.getResources()
					.getString(MyApplication.getNewId("string", "wf_netgame")));
			break;
		case 8:
			notificationIntent.setClass(mContext, TopGameListActivity.class);
			notificationIntent.putExtra("GameType", -2);
			notificationIntent.putExtra("GameTitle", mContext.getResources()
					.getString(MyApplication.getNewId("string", "wf_paygame")));
			break;
		case 9:
			notificationIntent.setClass(mContext, TopGameListActivity.class);
			notificationIntent.putExtra("GameType", -3);
			notificationIntent.putExtra("GameTitle", mContext.getResources()
					.getString(MyApplication.getNewId("string", "wf_pcgame")));
			break;
		case 10:
			notificationIntent.setClass(mContext,
					WF_WinnerList_Activity.class);
			notificationIntent.putExtra("activity_id", typeid);
			break;
		default:
			notificationIntent.setClass(mContext, SysInfoActivity.class);
			break;
		}
		return notificationIntent;
	}

	public NotificationManager getNotificationManager() {

		return notificationManager;
	}

	/**
	 * Tapping reopens LogoActivity; posted under LOGIN_ID with no tag, and the number appears only
	 * in the formatted text, not as the notification's count.
	 */
	public void showunLoginNotification(int number) {
		{
			String title = mContext.getResources().getString(
					R.string.wf_unlogin_title);
			String content = String.format(mContext.getResources().getString(
					R.string.wf_unlogin_content), number);
			Notification notification = new Notification(R.drawable.wf_notice,
					content, System.currentTimeMillis());
			// 点击后自动清除
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.defaults = Notification.DEFAULT_LIGHTS; // 使用系统默认灯光
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 5000;

			Intent notificationIntent = new Intent(mContext, LogoActivity.class);
			PendingIntent contentItent = PendingIntent.getActivity(mContext, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(mContext, title, content,
					contentItent);
			notificationManager.notify(LOGIN_ID, notification);
		}

	}

	/**
	 * 显示升级的通知
	 * 
	 * @param tickerText
	 */
	public void showUpdateNotification(String tickerText) {
		String contentTitle = mContext.getResources().getString(
				R.string.wf_update_title);
		Notification notification = new Notification(R.drawable.wf_notice_self,
				tickerText, System.currentTimeMillis());
		// 点击后自动清除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS; // 使用系统默认灯光
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;
		// Tapping starts DownloadService directly rather than opening an activity.
		Intent notificationIntent = new Intent(mContext, DownloadService.class);
		PendingIntent contentItent = PendingIntent.getService(mContext, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext, contentTitle, tickerText, contentItent);
		notificationManager.notify(UPDATE_SELF_ID, notification);

	}
}
