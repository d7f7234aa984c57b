/*
 * Reports an install record once per installation, and a usage record for each start and stop
 * pair, to EasyPlayService, running each upload on its own thread. The reported flag lives in app
 * preferences. startTime is static so that different instances can start and stop the same timer.
 */
package com.melvetro.gc.utils;

import android.content.Context;
import android.os.Build;

import com.melvetro.gc.utils.task.TaskManager;
import com.privaria.easyplay.bean.v1_9_3.InstallRecord;
import com.privaria.easyplay.bean.v1_9_3.StartRecord;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.Date;

/**
 * 安装统计（首次启动上报一次）和使用时长统计
 */
public class InstallSataUtil {
	// 应用偏好中记录安装是否已上报
	private static final String KEY_INSTALL_REPORTED = "installreported";
	// 使用计时开始时间，0为未开始；服务的启动和停止用的是不同实例，所以是静态的
	private static long startTime = 0;

	private Context mContext;

	public InstallSataUtil(Context context) {
		// The application context is held because the upload threads may outlive the caller.
		mContext = context.getApplicationContext();
	}

	/**
	 * 上报安装记录，成功后不再上报
	 */
	public void serverStat(final String channelId) {
		if (AppPreferencesUtil.getBooleanPref(mContext, KEY_INSTALL_REPORTED, false)) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					InstallRecord record = new InstallRecord();
					record.setChannelId(channelId);
					record.setMac(MyApplication.getPhoneMac(mContext));
					record.setPhoneType(Build.MODEL);
					EasyPlayService.getEasyPlayService(channelId).uploadInstallRecord(record);
					// Set only after the upload returns without an exception, so a failed report
					// is retried on the next call.
					AppPreferencesUtil.setBooleanPref(mContext, KEY_INSTALL_REPORTED, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 开始计时
	 */
	public void startTimerRecord() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * 停止计时并上报这次的使用时长（秒）
	 */
	public void stopTimerRecord() {
		// A stop without a matching start, or a second stop, does nothing.
		if (startTime == 0) {
			return;
		}
		final StartRecord record = new StartRecord();
		record.setChannelId(MyApplication.CHANNEL_ID);
		record.setUserId(TaskManager.getInstance(mContext).getUserId());
		record.setStartTime(new Date(startTime));
		// Integer division truncates, so a start 65,500 ms ago gives 65 seconds.
		record.setRunTime((int) ((System.currentTimeMillis() - startTime) / 1000));
		// Cleared on the calling thread before the upload starts, since the record already holds
		// every value it needs.
		startTime = 0;
		new Thread() {
			public void run() {
				try {
					EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID)
							.uploadStartRecord(record);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
