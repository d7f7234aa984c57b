/*
 * Loads one Application by id from EasyPlayService on a background thread and posts it in obj
 * under the msg.what the caller picks. A null result or an exception sends nothing, so the caller
 * gets no reply in those cases.
 */
package com.melvetro.gc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.service.EasyPlayService;

public class ApplicationUtil {
	
	/**
	 * APPLICATION has the same value as Comments.COMMENT_USER_NUM.
	 */
	public static final int APPLICATION = 604;
	public static final int GET_APPLICATION_SUCCESS = 608;

	private Context mContext;

	public ApplicationUtil(Context context) {
		this.mContext = context;
	}

	public void getApplicationById(final Integer appId,
			final Handler handler, final int what) {
		new Thread() {
			@Override
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					Application app = eps.getApplication(appId);
					if (app != null) {
						Message msg = Message.obtain();
						msg.what = what;
						msg.obj = app;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
