/*
 * Fetches news lists from the EasyPlay service, each on a new thread. The result goes to the given
 * handler with the list in `obj`. Success uses `TREND_APP`, `TREND_ALL` or a caller-chosen `what`;
 * the handler must be non-null, and the message runs on the handler's thread.
 */
package com.melvetro.gc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.privaria.easyplay.bean.v1_9_3.News;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.List;

public class Trends {
	public static final int TREND_APP = 701;
	public static final int TREND_ALL = 702;

	private Context mContext;

	public Trends(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * 获取游戏资讯
	 * @param appId：游戏id
	 * @param handler：Handler
	 */

	public void getAppTrends(final Integer appId, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
					// Asks the service for news of one game; the boxed id is unboxed here, so a
					// null id throws and is reported as 1000.
					List<News> trends = eps.getAppNews(appId);
					if(trends != null) {
						Message msg = Message.obtain();
						msg.what = TREND_APP;
						msg.obj = trends;
						handler.sendMessage(msg);
					} else {
						// A null result is reported as what=1000, and so is an exception.
						handler.sendEmptyMessage(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1000);
				}
			}
		}.start();
	}

	public void getTrends(final Handler handler) {
		new Thread() {
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
					// Fetches the unfiltered news list and reports it as `TREND_ALL`.
					List<News> trends = eps.getNews();
					if (trends != null) {
						Message msg = Message.obtain();
						msg.what = TREND_ALL;
						msg.obj = trends;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1000);
				}
			};
		}.start();
	}
	/**
	 * The caller picks msg.what for success. A msgType of 1000 could not be told apart from the
	 * null-result or failure message.
	 */
	public void getTrends(final Handler handler,final int msgType,final int newsSubType,final int start,final int count) {
		new Thread() {
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
					// Passes the subtype, start offset and count straight to the service for paged
					// fetching.
					List<News> trends = eps.getNews(newsSubType, start, count);

					if (trends != null) {
						Message msg = Message.obtain();
						msg.what = msgType;
						msg.obj = trends;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1000);
				}
			};
		}.start();
	}

}
