/*
 * Fetches reward integral plans on a background thread and hands them to the caller's Handler as a
 * PLAN_INTRODUCE message.
 */
package com.melvetro.gc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.privaria.easyplay.bean.v1_9_3.RewardIntegralPlan;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.List;

public class Plans {
private Context mContext;
	
	public Plans(Context mContext) {
		this.mContext = mContext;
	}
	
	public final static int PLAN_INTRODUCE=901;	
	
	public void getPlans(final Handler handler) {
		new Thread() {
			public void run() {
				try {
					EasyPlayService eps=EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
					List<RewardIntegralPlan> list = eps.getRewardIntegralPlans();
					// Any non-null list is sent, an empty one included, with the list in msg.obj;
					// a null result or any exception sends nothing, so the handler gets no message
					// on failure.
					if (list != null) {
						Message msg=Message.obtain();
						msg.what=PLAN_INTRODUCE;
						msg.obj=list;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
		
		
		
	}
}
