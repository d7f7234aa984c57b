/*
 * Lets the user sign in with a name and password, or leave for registration. onCreate prefills the
 * fields from saved preferences, and the login button hands the entered values and this activity's
 * handler to UserCenterUtil.userLogin, which reports back with numeric message codes. The handler
 * hides the loading dialog, then per code shows a toast, saves credentials and the online flag, or
 * finishes with result 20. The userName and userPass fields carry the values from the last login
 * click to the handler that saves them.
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
import android.widget.EditText;
import android.widget.Toast;

import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.UserCenterUtil;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.game.gc.R;

/**
 * 登录页
 */
public class LoginActivity extends Activity {
	private EditText edtName;
	private EditText edtPass;
	private Button btnNormalReg;
	private Button btnLogin;
	private LoadingDialogUtil lDialog;
	private UserCenterUtil userUtil;
	private Context context;
	private String userName;
	private String userPass;
	/**
	 * Resource id of the wait message, resolved at the end of onCreate and shown in the loading
	 * dialog on each login.
	 */
	private int stringId=0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.getNewId("layout","wf_login_main"));
		context = LoginActivity.this;
		edtName = (EditText) findViewById(MyApplication.getNewId("id","wf_login_edtName"));
		edtPass = (EditText) findViewById(MyApplication.getNewId("id","wf_login_edtPass"));
		userName = UserPreferenceUtil.getStringPref(this, "username", "");
		// The password is prefilled only when a saved user name exists; an empty saved name leaves
		// both fields blank.
		if (!userName.equals("")) {
			userPass = UserPreferenceUtil.getStringPref(this, "userpass", "");
			edtName.setText(userName);
			edtPass.setText(userPass);
		}
		Button wf_login_btnquit=(Button) findViewById(R.id.wf_login_btnquit);
		wf_login_btnquit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});

		btnNormalReg = (Button) findViewById(MyApplication.getNewId("id","wf_login_btnnormalreg"));
		btnNormalReg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
				// Opens registration in normal mode and closes this screen, so it is not left
				// below RegisterActivity on the back stack.
				i.putExtra("quickreg", false);
				LoginActivity.this.startActivity(i);
				LoginActivity.this.finish();
			}
		});
		
		btnLogin = (Button) findViewById(MyApplication.getNewId("id","wf_login_btnLogin"));
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both fields must be non-empty; whitespace-only input still passes this check.
				if (edtName.getText().toString().length() == 0 || edtPass.getText().toString().length() == 0) {
					Toast.makeText(LoginActivity.this, MyApplication.getNewId("string","wf_login_empty"), Toast.LENGTH_SHORT).show();
				}else {
					userName = edtName.getText().toString();
					userPass = edtPass.getText().toString();
					// Shown before the request and hidden again by the handler on any reply,
					// including codes it does not handle.
					lDialog.show(stringId);
					userUtil.userLogin(userName, userPass, handler);
				}
			}
		});
		// Assigned after the listeners are set but before any click can be handled, since clicks
		// are delivered only after onCreate returns.
		stringId=MyApplication.getNewId("string","wf_login_wait");
		lDialog = new LoadingDialogUtil(LoginActivity.this);
		userUtil = new UserCenterUtil(LoginActivity.this);
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden first so every reply, known or not, ends the wait dialog.
			lDialog.hide();
			String msgStr = "";
			switch (msg.what) {
             case 40:
            	 Toast.makeText(getApplicationContext(), getResources().getString(MyApplication.getNewId("string","wf_internet_wrong")), Toast.LENGTH_SHORT).show();
 				break;
			
			case 0:
			case 1:
				// Codes 0 and 1 close the screen with result 20 for the caller and show no toast.
				LoginActivity.this.setResult(20);
				LoginActivity.this.finish();
				break;
			case 10:
				msgStr = getResources().getString(MyApplication.getNewId("string","wf_register_success"));
				// 注册成功保存账户信息
				UserPreferenceUtil.setStringPref(LoginActivity.this, "username", userName);
				UserPreferenceUtil.setStringPref(LoginActivity.this, "userpass", userPass);
				// Starts a second login with the same credentials and handler without showing the
				// dialog, so a further code such as 20 or 21 may follow.
				userUtil.userLogin(userName, userPass, handler);
				Toast.makeText(LoginActivity.this, msgStr, Toast.LENGTH_SHORT).show();
				break;
			case 12:
				msgStr = getResources().getString(MyApplication.getNewId("string","wf_register_userlength"));
				Toast.makeText(LoginActivity.this, msgStr, Toast.LENGTH_SHORT).show();
				break;
			// 系统错误
			case 13:
				msgStr = getResources().getString(MyApplication.getNewId("string","wf_register_systemerror"));
				Toast.makeText(LoginActivity.this, msgStr, Toast.LENGTH_SHORT).show();
				break;
			case 20:
				msgStr = getResources().getString(MyApplication.getNewId("string","wf_login_success"));
				// 登录成功保存账户信息
				UserPreferenceUtil.setStringPref(LoginActivity.this, "username", userName);
				UserPreferenceUtil.setStringPref(LoginActivity.this, "userpass", userPass);
				UserPreferenceUtil.setBooleanPref(LoginActivity.this, "isonline", true);
				Toast.makeText(LoginActivity.this, msgStr, Toast.LENGTH_SHORT).show();
				break;
			case 21:
				msgStr = getResources().getString(MyApplication.getNewId("string","wf_login_fail"));
				// Every login failure code clears the online flag but keeps any credentials saved
				// earlier.
				UserPreferenceUtil.setBooleanPref(LoginActivity.this, "isonline", false);
				Toast.makeText(LoginActivity.this, msgStr, Toast.LENGTH_SHORT).show();
				break;
			case 23:
				msgStr = getResources().getString(MyApplication.getNewId("string","wf_login_fail_account"));
				UserPreferenceUtil.setBooleanPref(LoginActivity.this, "isonline", false);
				Toast.makeText(LoginActivity.this, msgStr, Toast.LENGTH_SHORT).show();
				break;
			case 24:
				msgStr = getResources().getString(MyApplication.getNewId("string","wf_login_fail_pass"));
				UserPreferenceUtil.setBooleanPref(LoginActivity.this, "isonline", false);
				Toast.makeText(LoginActivity.this, msgStr, Toast.LENGTH_SHORT).show();
				break;
			case 25:
				msgStr = getResources().getString(MyApplication.getNewId("string","wf_login_fail_stop"));
				UserPreferenceUtil.setBooleanPref(LoginActivity.this, "isonline", false);
				Toast.makeText(LoginActivity.this, msgStr, Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

}
