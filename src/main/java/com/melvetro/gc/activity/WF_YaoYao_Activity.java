/*
 * Runs a points lottery that is triggered by shaking the phone. The accelerometer listener is
 * registered in onCreate and onResume and removed in onPause and onStop. The first reading with
 * any axis above 14 starts sendResult, and alreadyGot blocks further draws. sendResult makes the
 * lottery call on a worker thread and posts 0 (prize won) or 1 (failure) to the handler. On 0 the
 * handler vibrates, updates the stored point balance and opens the prize result screen. On 1 it
 * shows a toast and allows another shake.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.task.TaskManager;
import com.melvetro.gc.widget.HeaderView;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.LotteryPrize;
import com.privaria.easyplay.bean.v1_9_3.Prize;
import com.privaria.easyplay.bean.v1_9_3.Result;
import com.privaria.easyplay.service.EasyPlayService;

/**
 * @Description: 摇一摇
 * 
 */
public class WF_YaoYao_Activity extends Activity implements SensorEventListener, HeaderView.OnHeaderClickListener  {

	private SensorManager mSensorManager;

	private Vibrator vibrator;// 手机震动

	/**
	 * True while a draw is pending or done; reset on resume and on a failed draw so a new shake
	 * can try again.
	 */
	private boolean alreadyGot = false;

	/**
	 * Lottery type index from the intent, default CONSUM50POINTS; it is sent with the draw and
	 * decides the cost taken off the local balance.
	 */
	private int partvalue;

	private String userName = "";

	/**
	 * Written by the worker thread, then read on the main thread after message 0 has been posted.
	 */
	private Prize acquireResult;

	private LoadingDialogUtil ldu;

	/**
	 * The "userstatus" preferences keep the point balance as a string under "point".
	 */
	private SharedPreferences sp = null;
	private SharedPreferences.Editor ed = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.getNewId("layout", "wf_yaoyao_activity"));
		ldu = new LoadingDialogUtil(this);
		HeaderView headerView = (HeaderView) findViewById(R.id.wf_yaoyao_header);
		headerView.setOnHeaderClickListener(this);
		sp = getSharedPreferences("userstatus", 0);
		ed = sp.edit();

		Intent intent = getIntent();
		partvalue = intent
				.getIntExtra("partvalue",
						LotteryPrize.LOTTERY_TYPE.CONSUM50POINTS.getIndex());
		userName = intent.getStringExtra("username");
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		alreadyGot = false;
		mSensorManager.registerListener(this, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	protected void onResume() {
		super.onResume();
		alreadyGot = false;
		// onPause and onStop unregister the listener, so a resumed screen takes shakes again.
		mSensorManager.registerListener(this, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	protected void onStop() {
		mSensorManager.unregisterListener(this);
		super.onStop();
	}

	protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			if (!alreadyGot
					&& (Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math
							.abs(values[2]) > 14)) {
				sendResult(partvalue, userName);
				alreadyGot = true;
			}
		}
	}

	void sendResult(final int partvalue, final String userName) {
		// The dialog stays up until the handler receives 0 or 1.
		ldu.show(MyApplication.getNewId("string", "wf_acquireing"));

		new Thread() {
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService.getEasyPlayService( MyApplication.CHANNEL_ID );
					Result result = eps.lottery(
							TaskManager.getInstance(WF_YaoYao_Activity.this).getUserId(), partvalue);
					TaskManager.getInstance(WF_YaoYao_Activity.this).updateTask(result);
					if (result != null) {
						acquireResult = (Prize) result.getResultObj();
					}
					// No prize (the server refused the draw) is reported as a failure.
					handler.sendEmptyMessage(acquireResult != null ? 0 : 1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}

			};
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: {
				try {
					ldu.hide();
					vibrator.vibrate(500);
					Intent intent = new Intent();
					intent.setClass(WF_YaoYao_Activity.this,
							WF_PrizeResult_Activity.class);
					intent.putExtra("username", userName);
					intent.putExtra("prizename", acquireResult.getPrizeName());
					intent.putExtra("prizepic", acquireResult
							.getPicture());
					// Cost of the draw: 50 or 150 by lottery type, and 0 for any other type.
					int temp = 0;
					if (partvalue == LotteryPrize.LOTTERY_TYPE.CONSUM50POINTS.getIndex()) {
						temp = 50;
					}
					if (partvalue == LotteryPrize.LOTTERY_TYPE.CONSUM150POINTS.getIndex()) {
						temp = 150;
					}
					// New balance = old + prize value − cost; for example, a stored "200", a prize
					// worth 30 and a 150-point draw give 200 + 30 − 150 = 80, saved as "80". A
					// prize with no value leaves the balance unchanged.
					if (acquireResult.getIntegralValue() != null) {
						String oldpoint = sp.getString("point", "0");
						ed.putString("point", (Integer.valueOf(oldpoint) + (acquireResult
								.getIntegralValue() - temp)) + "");
						ed.commit();
					}

					// The result screen opens and this one closes, so going back does not return
					// to the shake screen.
					startActivity(intent);
					WF_YaoYao_Activity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
				break;
			// The draw failed: the dialog goes and the next shake tries again.
			case 1:
				ldu.hide();
				alreadyGot = false;
				Toast.makeText(WF_YaoYao_Activity.this, getResources().getString(MyApplication.getNewId("string", "wf_send_fail")), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void OnHeaderClick(View v, int option) {
		// Only header option 1 (close) is handled; other options are ignored.
		switch(option){		
		case 1:
			 finish();break;
		}
		
	}

}
