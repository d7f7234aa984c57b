/*
 * Recharge screen showing the user's avatar, name and cached gold balance, plus a grid of amounts
 * to choose from. Choosing a cell updates the conversion text, and the recharge button passes the
 * selected amount and the username to a new RechargeTaks. onResume shows the cached "usermoney"
 * preference at once and also asks UserCenterUtil to refresh it. A later message with what 50
 * re-reads the preference into the display. A help number view opens the phone dialer.
 */
package com.melvetro.gc.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.activity.WF_Record_Activity;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.UserCenterUtil;
import com.melvetro.gc.utils.UserHead;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.widget.HeaderView;
import com.game.gc.R;

public class RechargeActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "RechargeActivity";
	private static final boolean print = true;
	public static final String RECHARGE_ACTION = "com.melvetro.gc.recharge";
	public static final String RECHARGE_TOTAL = "total";
	public static final String RECHARGE_NAME = "username";
	private String mUserName;
	private Button mRechargeBt;
	private Button mRechargeRecord;
	/**
	 * Gold per unit of money used by changeRechargeGoldText; with 1, an amount of 10 shows as 10
	 * gold.
	 */
	private static final int MONEY_TO_GLOD = 1;
	private GridView mRechargeGv;
	private TextView mRechargeGlod;
	private RechargeMoneyAdapter mRechargeAdapter;
	private ImageView mHeadImg;
	private TextView mName;
	private TextView mGlodBalance;
	private Context mContext;
	// 标题
	private HeaderView mHeaderView;
	/**
	 * Last balance read from the "usermoney" preference.
	 */
	private double mRecharge = 0;

	/**
	 * Holds the most recent recharge task; each click replaces it.
	 */
	private AsyncTask<PayMessage, Void, TaskMessage> mRechargeTaks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserName = UserPreferenceUtil.getStringPref(this, "username", getResources().getString(MyApplication.getNewId("string", "wf_nickno")));
		// finish only schedules closing, so the layout and views below are still set up on this
		// pass.
		if (mUserName == null || mUserName.length() < 1) {
			Toast.makeText(this, getString(R.string.user_name_error),
					Toast.LENGTH_LONG).show();
			finish();
		}
		setContentView(MyApplication.getNewId("layout", "pay_recharge_layout"));
		mContext = RechargeActivity.this;
		initView();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 50 signals that the cached balance changed. For example, a stored "12.5" is
			// shown after the gold label as 12.5. Double.parseDouble needs the preference to hold
			// a number.
			if (msg.what == 50) {			
				String usermoney = UserPreferenceUtil.getStringPref(RechargeActivity.this,
						"usermoney", "0");
				mRecharge = Double.parseDouble(usermoney);
				setGlodBalance(mRecharge);
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		UserCenterUtil user = new UserCenterUtil(this);
		// Passing handler lets the refresh report back through its code 50 case.
		user.setUserMoney(handler);
		String usermoney = UserPreferenceUtil.getStringPref(RechargeActivity.this,
				"usermoney", "0");
			
			mRecharge = Double.parseDouble(usermoney);
			setGlodBalance(mRecharge);
	}

	public static void startRechargeActivity(Context con) {
		Intent it = new Intent(con,RechargeActivity.class);
		con.startActivity(it);
	}
	

	public void initView() {
		mHeadImg   = (ImageView) findViewById(R.id.head_img);
		mName   = (TextView) findViewById(R.id.name) ;
		mGlodBalance  = (TextView)  findViewById(R.id.money);
		mRechargeRecord  = (Button) findViewById(R.id.recharge_record);
		mRechargeRecord.setOnClickListener(this);
		mRechargeGlod = (TextView) findViewById(R.id.gold);
		mRechargeGv = (GridView) findViewById(R.id.pay_money_grid);
		mRechargeGv.setOnItemClickListener(this);
		TextView wf_callnumber = (TextView) findViewById(MyApplication.getNewId("id", "wf_callnumber"));
		wf_callnumber.setOnTouchListener(new View.OnTouchListener() {
		// Runs for touch events on the view, and returning false leaves the event to the view's
		// own handling. ACTION_DIAL opens the dialer with the help number from resources without
		// placing the call.
		public boolean onTouch(View v, MotionEvent event){
			Uri uri = Uri.parse("tel:" +getResources().getString(MyApplication.getNewId("string", "recharge_help_phone_label1")));
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			return false;
		}
		}); 
		// Initial conversion text for an amount of 10; a later grid selection replaces it.
		changeRechargeGoldText(MONEY_TO_GLOD * 10);

		mHeaderView = (HeaderView) findViewById(R.id.recharge_header);
		mHeaderView.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener() {
			@Override
			public void OnHeaderClick(View v, int option) {
				RechargeActivity.this.finish();
			}
		});
		
		mRechargeBt = (Button) findViewById(R.id.recharge_bt);
		mRechargeBt.setOnClickListener(this);	

		// The avatar index is stored as a string with default "0", and UserHead maps it to a
		// drawable.
		int head = Integer.parseInt(UserPreferenceUtil.getStringPref(this, "head", "0"));
		UserHead uh = new UserHead();
		mHeadImg.setImageResource(uh.getUserHeadsById(head));		
		setUserName(mUserName);
		
		mRechargeAdapter = new RechargeMoneyAdapter(mContext);
		mRechargeGv.setAdapter(mRechargeAdapter);
	}
	
	private void setUserName(String userName){
		
		mName.setText(getString(R.string.name_label) + userName);
	}
	
	private void setGlodBalance(double balance){
		mGlodBalance.setText(getString(R.string.glod_label) + balance);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_record:
			// The record button opens WF_Record_Activity.
			Intent it = new Intent(this,WF_Record_Activity.class);
			startActivity(it);
			break;
		case R.id.recharge_bt:
			// Amount of the grid cell currently selected in the adapter.
			int money = mRechargeAdapter.getMoney();
			PayoffOrder(mUserName,money);
			break;
		default:
			break;
			
		}
	}

	private void changeRechargeGoldText(int money) {
		String str = getString(R.string.money_to_glod_label);
		String text = String.format(str, money * MONEY_TO_GLOD);
		mRechargeGlod.setText(text);
	}

	/**
	 * The int amount widens to double here. A fresh task is created each time, since an AsyncTask
	 * runs only once.
	 */
	private void PayoffOrder(String name, double money) {
		PayMessage msg = new PayMessage();
		msg.name = name;
		msg.money = money;
		
		mRechargeTaks = new RechargeTaks(this);
		mRechargeTaks.execute(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The selection must be set before getMoney, so the text shows the newly chosen amount.
		mRechargeAdapter.setSelected(position);
		changeRechargeGoldText(mRechargeAdapter.getMoney());
	}
	

	/**
	 * Input handed to the recharge task: the username and the amount.
	 */
	class PayMessage {
		String name;
		double money; 
	}
}
