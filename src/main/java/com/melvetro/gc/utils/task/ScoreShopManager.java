/*
 * Runs score shop requests against EasyPlayService off the calling thread and reports back through
 * a caller-supplied Handler. Each method starts its own Thread, makes one service call and sends
 * exactly one Message. That message's what is the caller's code and its arg1 is
 * CommDefs.SCORCESHOP_SUCCESS or SCORCESHOP_FAIL; on success, obj or arg2 carries the data. The
 * handler then processes the result on its own Looper thread.
 */
package com.melvetro.gc.utils.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melvetro.gc.utils.MyApplication;
import com.privaria.easyplay.bean.v1_9_3.Good;
import com.privaria.easyplay.bean.v1_9_3.IntegralRecord;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.List;

public class ScoreShopManager {
	private Context context;
	private static ScoreShopManager mInstance = null;

	public ScoreShopManager(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Keeps the instance built on the first call, so a context passed on later calls is ignored.
	 */
	public static ScoreShopManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ScoreShopManager(context);
		}
		return mInstance;
	}
	/**
	 * 获取商品信息
	 */
	public void getGoods(final Handler handler, final int what){
		// Success requires a non-null, non-empty list, which goes in msg.obj; an empty list, null
		// or any exception sends a failure message with no obj.
		new Thread() {
			public void run() {
				try {
					EasyPlayService service = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
					List<Good> goodsList = service.getGoods();
					if(goodsList!=null && goodsList.size()!=0){
						Message msg=	handler.obtainMessage();
						msg.what=what;
						msg.arg1=CommDefs.SCORCESHOP_SUCCESS;
						msg.obj=goodsList;
						handler.sendMessage(msg);
						// Returning here keeps the failure message below from also being sent.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg=	handler.obtainMessage();
				msg.what=what;
				msg.arg1=CommDefs.SCORCESHOP_FAIL;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 商品交易
	 */
	public void  trade(final Handler handler, final int what, final int userId,final int goodId){
		// Success puts the service's Integer result in arg2; a null result fails when unboxed, and
		// the catch turns that into a failure message.
		new Thread() {
			public void run() {
				try {
					EasyPlayService service = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
					Integer value = service.trade(userId, goodId);
					Message msg=	handler.obtainMessage();
					msg.what=what;
					msg.arg1=CommDefs.SCORCESHOP_SUCCESS;
					msg.arg2=value;
					handler.sendMessage(msg);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg=	handler.obtainMessage();
				msg.what=what;
				msg.arg1=CommDefs.SCORCESHOP_FAIL;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 获取交易信息
	 */
	public void  getTradeRecords(final Handler handler, final int what, final int userId){
		// Asks the service for userId with -1 for both other arguments; a null or empty result
		// counts as failure.
		new Thread() {
			public void run() {
				try {
					EasyPlayService service = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
					List<IntegralRecord> records = service.getTradeRecords(userId, -1, -1);
					if(records!=null && records.size()!=0){
						Message msg=handler.obtainMessage();
						System.out.println(" not  null-----");
						msg.what=what;
						msg.arg1=CommDefs.SCORCESHOP_SUCCESS;
						msg.obj=records;
						handler.sendMessage(msg);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg=handler.obtainMessage();
				msg.what=what;
				msg.arg1=CommDefs.SCORCESHOP_FAIL;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 获取交易公告
	 */
	public void  getTradeNoficition(final Handler handler, final int what, final int count){
		// Calls getTradeRecords with 0, 0 and count rather than a user id; a null or empty list
		// counts as failure.
		new Thread() {
			public void run() {
				try {
					EasyPlayService service = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
					List<IntegralRecord> records = service.getTradeRecords(0, 0, count);
					if(records!=null && records.size()!=0){
						Message msg=handler.obtainMessage();
						msg.what=what;
						msg.arg1=CommDefs.SCORCESHOP_SUCCESS;
						msg.obj=records;
						handler.sendMessage(msg);
						return;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg=handler.obtainMessage();
				msg.what=what;
				msg.arg1=CommDefs.SCORCESHOP_FAIL;
				handler.sendMessage(msg);
			}
		}.start();
	}

	
}
