/*
 * Collects a username, password, confirmation and optional phone number, checks them locally, and
 * submits them through UserCenterUtil.registerUser with mHandler as the callback. The result
 * arrives as a Message whose what code selects a toast. Only code 10 stores the credentials in
 * preferences, hands them to RegisterSuccessActivity and closes this screen. onCreate creates
 * lDialog and userUtil, which startRegister needs, so it must run before any tap. When the phone
 * field is empty, createPhoneDialog asks for confirmation, and only its negative button goes on to
 * startRegister.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melvetro.gc.utils.CheckMobileAndEmail;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.UserCenterUtil;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.widget.CustomDialog;
import com.game.gc.R;

public class RegisterActivity extends Activity {

    /**
     * userName, userPass, userNick and userPhone are filled from the fields on each register tap.
     * mHandler reads them again when the result arrives, so they carry the submitted values across
     * the asynchronous call.
     */
    private String userName = null;
    private String userPass = null;
    private String userNick = null;
    private String userPhone = null;
    private EditText edtName;
    private EditText edtPass;
    private EditText edtPhone;
    private Button btnReg;
    private int stringId = 0;
    private LoadingDialogUtil lDialog;
    private UserCenterUtil userUtil;
    /**
     * Receives the registration result posted by registerUser; it also handles codes 20 and 21,
     * which only show a toast and set the "isonline" flag.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is hidden first on every message, including codes that have no
            // branch below, so it is dismissed whatever the reply.
            if (lDialog != null)
                lDialog.hide();
            if (msg.what == 10) {
                RegisterActivity.this.showToast("wf_register_success");
                // Saving under "username" and "userpass" before finish() keeps the credentials
                // after this activity is gone. The same four values travel as extras under "name",
                // "pass", "nick" and "phone", which RegisterSuccessActivity reads.
                UserPreferenceUtil.setStringPref(RegisterActivity.this,
                        "username", userName);
                UserPreferenceUtil.setStringPref(RegisterActivity.this,
                        "userpass", userPass);
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this,
                        RegisterSuccessActivity.class);
                intent.putExtra("name", userName);
                intent.putExtra("pass", userPass);
                intent.putExtra("nick", userNick);
                intent.putExtra("phone", userPhone);
                startActivity(intent);
                finish();
            } else if (msg.what == 20) {
                RegisterActivity.this.showToast("wf_login_success");
                UserPreferenceUtil.setBooleanPref(RegisterActivity.this,
                        "isonline", true);
            } else if (msg.what == 21) {
                RegisterActivity.this.showToast("wf_login_fail");
                UserPreferenceUtil.setBooleanPref(RegisterActivity.this,
                        "isonline", false);
            } else if (msg.what == 11) {
                RegisterActivity.this.showToast("wf_register_userexist");
            } else if (msg.what == 13) {
                RegisterActivity.this.showToast("wf_register_systemerror");
            } else if (msg.what == 12) {
                RegisterActivity.this.showToast("wf_register_userlength");
            } else if (msg.what == 14) {
                RegisterActivity.this.showToast("wf_register_illegal");
            }
        }
    };

    /**
     * Looks up the string resource by name through MyApplication.getNewId rather than a compiled R
     * constant, then shows it briefly; if the lookup yields no valid id, getString throws.
     */
    private void showToast(String strId) {
        String strNote = getResources().getString(
                MyApplication.getNewId("string", strId));
        Toast.makeText(RegisterActivity.this, strNote, Toast.LENGTH_SHORT)
                .show();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wf_register);
        this.edtName = (EditText) findViewById(R.id.wf_edtuser);
        edtPass = (EditText) findViewById(R.id.wf_edtpass);
        edtPhone = (EditText) findViewById(R.id.wf_edtphone);
        final EditText edtPassC = (EditText) findViewById(R.id.wf_edtpass_c);
        Button exitbtn = (Button) findViewById(R.id.button1);
        exitbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The name field starts with UserCenterUtil.getId(), and both password fields start with a
        // six-character default that just meets the minimum length checked on submit.
        this.edtName.setText(UserCenterUtil.getId());
        edtPass.setText("000000");
        edtPassC.setText("000000");
        this.btnReg = (Button) findViewById(R.id.wf_btnreg);
        this.btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are re-read from the fields on every tap, and the nick is always set
                // to the username.
                userName = edtName.getText().toString();
                userPass = edtPass.getText().toString();
                userPhone = edtPhone.getText().toString();
                userNick = userName;
                // The checks run in a fixed order and only the first one that fails shows a toast:
                // empty name or password, an "@" in the name, a confirmation that does not match,
                // then length.
                if (userName.equals("") || userPass.equals("")) {
                    Toast.makeText(
                            RegisterActivity.this,
                            MyApplication.getNewId("string",
                                    "wf_login_empty"),Toast.LENGTH_SHORT)
                            .show();
                } else if (userName.contains("@")) {
                    Toast.makeText(
                            RegisterActivity.this,
                            MyApplication.getNewId("string",
                                    "wf_register_illegal"),Toast.LENGTH_SHORT)
                            .show();
                } else if (!edtPass.getText().toString()
                        .equalsIgnoreCase(edtPassC.getText().toString())) {
                    Toast.makeText(
                            RegisterActivity.this,
                            MyApplication
                                    .getNewId("string",
                                            "wf_personal_editpass_input2"),Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Both name and password need at least six characters; for example "user1"
                    // (five) is rejected and "user12" passes.
                    if (edtName.getText().toString().length() < 6
                            || edtPass.getText().toString().length() < 6) {
                        Toast.makeText(
                                RegisterActivity.this,
                                MyApplication.getNewId("string",
                                        "wf_registershort"),Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        userPhone = edtPhone.getText().toString();
                        // An empty phone number is accepted only after the confirmation dialog. A
                        // non-empty one must pass CheckMobileAndEmail.isMobileNO, otherwise a
                        // toast is shown and nothing is sent.
                        if (userPhone.length() <= 0) {
                            createPhoneDialog();
                        } else if (!CheckMobileAndEmail.isMobileNO(userPhone)) {
                            Toast.makeText(RegisterActivity.this,
                                    "手机号码输入有误，请重新输入",Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // The soft keyboard is dismissed before the loading dialog appears and
                            // the request starts.
                            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(edtPass.getWindowToken(),
                                    0);
                            startRegister();
                        }
                    }
                }
            }
        });
        stringId = MyApplication.getNewId("string", "wf_login_wait");
        lDialog = new LoadingDialogUtil(RegisterActivity.this);
        // lDialog and userUtil are created at the end of onCreate and used only from click
        // callbacks, which cannot fire before onCreate returns.
        userUtil = new UserCenterUtil(
                RegisterActivity.this);
    }


    /**
     * Shows the waiting dialog and starts registration with the current field values; the dialog
     * stays up until mHandler receives a message.
     */
    private void startRegister() {
        lDialog.show(MyApplication.getNewId("string", "wf_register_wait"));
        userUtil.registerUser(userName, userPass, userNick, userPhone,
                mHandler);
    }

    /**
     * Asks the user to confirm skipping the phone number. The positive button's listener is empty,
     * so choosing it sends nothing and leaves the form as it is; the negative button registers
     * with userPhone empty.
     */
    protected void createPhoneDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("未输入手机号码");
        builder.setMessage("手机号码可以用来登录，并且是做为领奖的唯一凭证，确定跳过不填吗？");
        builder.setPositiveButton("去填写",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.setNegativeButton("下次再说",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startRegister();
                    }
                });
        builder.create().show();
    }
}
