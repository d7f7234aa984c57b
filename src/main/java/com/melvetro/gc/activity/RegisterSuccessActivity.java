/*
 * Shows the new account's nick, username and password, and signs the account in as soon as it
 * opens, using the values RegisterActivity passed as extras. If a phone number came along, it
 * first calls bindPhone. Every bind result (codes 60 to 64) then calls userLogin with the same
 * handler, so the login result arrives as a second message. Login results 20, 21 and 23 to 25 each
 * show a toast and write the "isonline" flag.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.UserCenterUtil;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.game.gc.R;

public class RegisterSuccessActivity extends Activity {

	private TextView tvUser, tvUser1, tvPass;
	private Button btnMore, btnCancel;
	private LoadingDialogUtil lDialog;
	private Context mContext;
	private UserCenterUtil userUtil;
	private String userName, userPass, userPhone;
	/**
	 * lDialog.hide() runs on every message, so after a bind result the follow-up login runs
	 * without the waiting dialog on screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (lDialog != null)
				lDialog.hide();
			if (msg.what == 20) {
				showToast("wf_login_success");
				UserPreferenceUtil.setBooleanPref(RegisterSuccessActivity.this,
						"isonline", true);
			} else if (msg.what == 21) {
				showToast("wf_login_fail");
				UserPreferenceUtil.setBooleanPref(mContext,
						"isonline", false);
			} else if (msg.what == 23) {
				showToast("wf_login_fail_account");
				UserPreferenceUtil.setBooleanPref(mContext,
						"isonline", false);
			} else if (msg.what == 24) {
				showToast("wf_login_fail_pass");
				UserPreferenceUtil.setBooleanPref(mContext,
						"isonline", false);
			} else if (msg.what == 25) {
				showToast("wf_login_fail_stop");
				UserPreferenceUtil.setBooleanPref(mContext,
						"isonline", false);
			} else if (msg.what == 64) {
				// Only a successful bind stores the number under "mobile"; every other bind
				// outcome just shows its toast before logging in.
				showToast("wf_bindphone_success");
				UserPreferenceUtil.setStringPref(mContext,
						"mobile", userPhone);
				userUtil.userLogin(userName, userPass, handler);
			} else if (msg.what == 63) {
				showToast("wf_bindphone_fail");
				userUtil.userLogin(userName, userPass, handler);
			} else if (msg.what == 61) {
				showToast("wf_bindphone_binded");
				userUtil.userLogin(userName, userPass, handler);
			} else if (msg.what == 60) {
				showToast("wf_bindphone_nouser");
				userUtil.userLogin(userName, userPass, handler);
			} else if (msg.what == 62) {
				showToast("wf_bindphone_used");
				userUtil.userLogin(userName, userPass, handler);
			}
		}
	};

	private void showToast(String strId) {
		String strNote = getResources().getString(
				MyApplication.getNewId("string", strId));
		Toast.makeText(mContext, strNote, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wf_register_success);
		mContext = this;
		// These extras keys must match the ones RegisterActivity puts. A missing key gives null,
		// and an absent or empty "phone" skips binding.
		this.userName = this.getIntent().getStringExtra("name");
		this.userPass = this.getIntent().getStringExtra("pass");
		this.userPhone = this.getIntent().getStringExtra("phone");
		String nick = this.getIntent().getStringExtra("nick");
		tvUser = (TextView) findViewById(R.id.wf_tvuser);
		tvUser1 = (TextView) findViewById(R.id.wf_tvuser_edit);
		tvPass = (TextView) findViewById(R.id.wf_tvpass_edit);
		btnMore = (Button) findViewById(R.id.wf_btnuser_more);
		btnCancel = (Button) findViewById(R.id.wf_btnuser_cancel);
		tvUser.setText(nick);
		tvUser1.setText(this.userName);
		tvPass.setText(this.userPass);
		// Both buttons finish this activity; the "more" button first opens PersonalEditActivity.
		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegisterSuccessActivity.this,
						PersonalEditActivity.class);
				startActivity(intent);
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The waiting dialog is shown before either request starts and is hidden by the handler's
		// first message.
		lDialog = new LoadingDialogUtil(mContext);
		userUtil = new UserCenterUtil(mContext);
		lDialog.show(MyApplication.getNewId("string", "wf_login_wait"));
		if (userPhone != null && !userPhone.equals("")) {
			userUtil.bindPhone(userName, userPhone, handler);
		} else {
			userUtil.userLogin(userName, userPass, handler);
		}
	}
}
