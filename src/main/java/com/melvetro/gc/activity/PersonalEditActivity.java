/*
 * Shows the signed-in user's profile (account name, nickname, age, sex, phone, email, avatar) and
 * lets the user edit it through small dialogs and an avatar popup. A row click in onClick opens a
 * dialog from createModifyDialog or createSexDialog, and its OK button runs a check* method. That
 * method validates the input and then either writes the value into the shared user object and its
 * TextView, or starts a UserCenterUtil request that answers through the handler. Nickname, age,
 * sex and avatar edits stay local until the header's commit option uploads the whole user on a
 * worker thread. Every result comes back as a Message code on the main-thread handler, which hides
 * the loading dialog, shows a toast and updates the view or the stored user.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.adapter.HeadImageAdapter;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.UserCenterUtil;
import com.melvetro.gc.utils.UserHead;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.utils.task.TaskDB;
import com.melvetro.gc.utils.task.TaskManager;
import com.melvetro.gc.widget.CustomDialog;
import com.melvetro.gc.widget.HeaderView;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Result;
import com.privaria.easyplay.bean.v1_9_3.User;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonalEditActivity extends Activity implements View.OnClickListener {

    /**
     * Type codes that createModifyDialog passes to createDialogBuilder so the OK listener knows
     * which check method to run; the listener's switch has no CHANGE_SEX case, because sex is
     * edited through createSexDialog instead.
     */
    private static final int CHANGE_NICK = 1;

    private static final int CHANGE_AGE = 2;

    private static final int CHANGE_SEX = 3;

    private static final int CHANGE_MOBILE = 4;

    private static final int CHANGE_PASS = 5;

    private static final int CHANGE_EMAIL = 6;

    /**
     * what codes that the worker thread in commit sends to the handler once the upload has
     * finished or failed.
     */
    private static final int COMMIT_SUCCESS = 11;

    private static final int COMMIT_FAIL = 12;

    /**
     * what codes that commitEmail and commitPhone send, with the toast resource key placed in obj.
     */
    private static final int COMMIT_EMAIL_FAIL = 13;

    private static final int COMMIT_PHONE_FAIL = 14;

    /**
     * Assigned in initData. It supplies the stored user and runs the password, phone, email and
     * logout requests that report back through handler.
     */
    private UserCenterUtil userCenterUtil;

    private Context mContext;

    private TextView tvNick, tvName, tvAge, tvSex, tvMobile, tvEmail;

    private Button btnPass, btnLogout;

    private UserHead uh;

    private ImageView ivHead;

    /**
     * Working copy of the profile, read once in setUserView. Every edit writes into this object,
     * and commit uploads it as a whole.
     */
    private User user;

    private PopupWindow popupHead;

    /**
     * Avatar grid position last tapped in the popup, kept as a string; checkPic parses it back to
     * an int, so it must always hold digits.
     */
    private String userPos = "0";

    private LoadingDialogUtil lDialog;

    /**
     * Created during field initialisation on the main thread, so its messages are handled there
     * and it may touch views. Every branch first hides lDialog, so each path that shows the
     * loading dialog relies on some message arriving here to close it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            lDialog.hide();
            // Codes 101 and 102 come from the worker thread in commit: 101 when the result's error
            // is 101, and 102 when the result object equals "102".
            if (msg.what == 101) {
                showToast("wf_personal_server_busy");
            } else if (msg.what == 102) {
                showToast("wf_personal_editnick_in");
            } else if (msg.what == COMMIT_FAIL) {
                showToast("wf_send_fail");
            } else if (msg.what == COMMIT_SUCCESS) {
                // The user is persisted locally only after the server has accepted the upload, so
                // a failed commit leaves the saved copy unchanged.
                userCenterUtil.saveUserInfor(user);
                showToast("wf_send_success");
            } else if (msg.what == 30) {
                // Code 30 is a finished logout: the online flag is cleared, the task table is
                // dropped and the screen closes.
                UserPreferenceUtil.setBooleanPref(PersonalEditActivity.this,
                        "isonline", false);
                showToast("wf_logout_success");
                TaskDB.getInstance(PersonalEditActivity.this).deleteTaskTable();
                finish();
            } else if (msg.what == 71) {
                // Codes 70 to 73 only show email error toasts. Code 74 is the only email code that
                // changes state, taking the bound address from obj.
                showToast("wf_emailerror3");
            } else if (msg.what == 73) {
                showToast("wf_emailerror5");
            } else if (msg.what == 72) {
                showToast("wf_emailerror4");
            } else if (msg.what == 70) {
                showToast("wf_emailerror2");
            } else if (msg.what == 74) {
                String email = (String) msg.obj;
                user.setEmail(email);
                tvEmail.setText(email);
                showToast("wf_emailerror6");
            } else if (msg.what == 61) {
                // Codes 60 to 63 only show phone binding toasts. Code 64 stores the number from
                // obj in both the user and tvMobile.
                showToast("wf_bindphone_binded");
            } else if (msg.what == 63) {
                showToast("wf_bindphone_fail");
            } else if (msg.what == 62) {
                showToast("wf_bindphone_used");
            } else if (msg.what == 60) {
                showToast("wf_bindphone_nouser");
            } else if (msg.what == 64) {
                String phone = (String) msg.obj;
                user.setTel(phone);
                tvMobile.setText(phone);
                showToast("wf_bindphone_success");
            } else if (msg.what == 80) {
                // Code 80 carries the new password in obj. Saving it means the next checkPass
                // compares the old-password field against this value.
                showToast("wf_personal_editsuccess");
                String userPwd = (String) msg.obj;
                user.setUserPwd(userPwd);
                userCenterUtil.saveUserInfor(user);
            } else if (msg.what == 81) {
                showToast("wf_personal_editpwdfail");
            } else {
                // any other message is treated as a failed logout
                UserPreferenceUtil.setBooleanPref(PersonalEditActivity.this,
                        "isonline", true);
                showToast("wf_logout_fail");
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by resource name through MyApplication.getNewId rather than
        // through R, like most lookups in this class.
        setContentView(MyApplication.getNewId("layout", "wf_personal_edit"));
        mContext = this;
        // initView must run before initData, because setUserView writes into the TextViews that
        // initUserView finds; the other order would hit null fields.
        initView();
        initData();
    }

    private void initData() {
        userCenterUtil = UserCenterUtil.getInstance(this);
        uh = new UserHead();
        setUserView();
    }

    private void initView() {
        initHeaderView();
        initPersonEdit();
        initPersonState();
        initHeadPopup();
        // The loading dialog exists before the user can click anything that would show it.
        lDialog = new LoadingDialogUtil(this);
        initUserView();
    }

    private void initHeaderView() {
        HeaderView headerView = (HeaderView) findViewById(R.id.wf_personaledit_header);
        headerView.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener() {
            @Override
            public void OnHeaderClick(View v, int option) {
                // Option 9 uploads the profile through commit. Back closes the screen, and local
                // edits that were never committed are dropped.
                switch (option) {
                    case 9:
                        commit();
                        break;
                    case HeaderView.OPTION_BACK:
                        finish();
                        break;
                }
            }
        });
    }

    private void initPersonState() {
        // Both buttons and the editable rows route to this activity's onClick, which switches on
        // the view id.
        btnPass = (Button) getView("wf_personal_editchangepass");
        btnPass.setOnClickListener(this);
        btnLogout = (Button) getView("wf_personal_editlogout");
        btnLogout.setOnClickListener(this);
        ivHead = (ImageView) getView("wf_personal_edithead");
        // Tapping the avatar toggles the avatar-picker popup built in initHeadPopup.
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });
    }

    private void initPersonEdit() {
        // Each profile row becomes clickable. The returned layouts are not kept, since onClick
        // identifies rows by id.
        createRelativeLayout("wf_personal_editrlnick");
        createRelativeLayout("wf_personal_editrlage");
        createRelativeLayout("wf_personal_editrlsex");
        createRelativeLayout("wf_personal_editrlmobile");
        createRelativeLayout("wf_personal_editrlemail");
    }

    private void initUserView() {
        tvName = (TextView) getView("wf_personal_editname");
        tvNick = (TextView) getView("wf_personal_editnick");
        tvAge = (TextView) getView("wf_personal_editage");
        tvSex = (TextView) getView("wf_personal_editsex");
        tvMobile = (TextView) getView("wf_personal_editmobile");
        tvEmail = (TextView) getView("wf_personal_editemail");
    }

    private void setUserView() {
        // The user is fetched once per screen. Dialogs later change this same instance, and commit
        // sends it.
        user = userCenterUtil.getUserInfor();
        tvName.setText(user.getUserName());
        tvNick.setText(user.getName());
        // A null age shows the placeholder text, which inIncludeDefault later reads as "not filled
        // in" and which stops commit.
        tvAge.setText(user.getAge() == null ? getUserDefaultText(null) : String
                .valueOf(user.getAge()));
        String sex = user.getSex();
        // "0" maps to the girl label and "1" to the boy label. null, the literal "null" and "" all
        // count as missing, and any other value is shown as it is.
        if (sex == null || sex.equals("null") || sex.equals("")) {
            tvSex.setText(getUserDefaultText(null));
        } else if (sex.equals("0")) {
            tvSex.setText(getString("wf_personal_girl"));
        } else if (sex.equals("1")) {
            tvSex.setText(getString("wf_personal_boy"));
        } else {
            tvSex.setText(sex);
        }
        // A null phone or email shows the placeholder. That placeholder is what allows onClick to
        // open the binding dialog for those rows.
        tvMobile.setText(getUserDefaultText(user.getTel()));
        tvEmail.setText(getUserDefaultText(user.getEmail()));
        // headPic must parse as an integer; a non-numeric value throws NumberFormatException
        // during onCreate.
        ivHead.setImageResource(uh.getUserHeadsById(Integer.parseInt(user
                .getHeadPic())));
    }

    private void commit() {
        // Nothing is sent while any row still shows the placeholder. inIncludeDefault has already
        // shown a toast naming the first missing field.
        if (!inIncludeDefault()) {
            lDialog.show(getString("wf_commit_wait"));
            // The upload runs on a plain thread so the network call stays off the main thread.
            // Results return through handler messages.
            new Thread() {
                @Override
                public void run() {
                    // The message is obtained before the try so the catch block can send the same
                    // message as COMMIT_FAIL.
                    Message msg = handler.obtainMessage();
                    try {
                        EasyPlayService eps = EasyPlayService
                                .getEasyPlayService(MyApplication.CHANNEL_ID);
                        if (eps == null) {
                            showToast("wf_internet_wrong");
                        } else {
                        	// The user's id is taken from TaskManager just before the upload,
                        	// overriding whatever id the stored user held.
                        	user.setId(TaskManager.getInstance(PersonalEditActivity.this).getUserId());
                        	Result result = eps.uploadUserInfo(user);
                            // The raw result goes to TaskManager before it is checked for null.
                            TaskManager.getInstance(PersonalEditActivity.this).updateTask(result);
                            if (result != null) {
                            	// Error 101 is checked first. Otherwise the result object is cast
                            	// to String and compared with "102". A null or non-String result
                            	// object throws, and the catch below turns that into COMMIT_FAIL.
                            	if (result.getError() == 101){
                            		msg.what = 101;
                            		handler.sendMessage(msg);
                            	} else if(((String)result.getResultObj()).equals("102")) {
                                    msg.what = 102;
                                    handler.sendMessage(msg);
                                } else {
                                    msg.what = COMMIT_SUCCESS;
                                    handler.sendMessage(msg);
                                }
                            } else {
                                msg.what = COMMIT_FAIL;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception, including from the service lookup or the cast, becomes
                        // COMMIT_FAIL so that the handler hides the loading dialog.
                        msg.what = COMMIT_FAIL;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    /**
     * Calls the email-binding service directly on the calling thread. It returns true for code 8
     * and for code 3, and code 3 still posts a toast message. For example, code 5 posts
     * COMMIT_EMAIL_FAIL with "wf_emailerror4" and returns false, and unknown codes post the
     * generic system-error key.
     */
    private boolean commitEmail(EasyPlayService eps, Handler handler) {
        boolean result = false;
        // If any field still shows the placeholder, no request is made and the method returns
        // false; inIncludeDefault has already shown its toast.
        if (inIncludeDefault()) {
        } else {
            int ret = eps.userBingEmail(user.getUserName(), user.getEmail());
            String showStr = null;
            if (ret == 8) {
                result = true;
            } else if (ret == 7) {
                showStr = "wf_emailerror5";
            } else if (ret == 5) {
                showStr = "wf_emailerror4";
            } else if (ret == 1) {
                showStr = "wf_emailerror2";
            } else if (ret == 3) {
                showStr = "wf_emailerror3";
                result = true;
            } else if (ret == 103) {
                showStr = "wf_emailerror1";
            } else {
                showStr = "wf_register_systemerror";
            }
            if (null != showStr) {
                Message msg = new Message();
                msg.what = COMMIT_EMAIL_FAIL;
                msg.obj = showStr;
                handler.sendMessage(msg);
            }
        }
        return result;
    }

    private boolean commitPhone(EasyPlayService eps, Handler handler) {
        boolean result = false;
        if (inIncludeDefault()) {

        } else {
            // The reply is compared as an exact string with fixed JSON texts, so any change in
            // spacing or key order falls into the generic failure branch. For example,
            // {"BindFlag":3} shows the already-bound toast but still returns true.
            String ss = eps
                    .bindPhone(user.getUserName(), user.getTel());
            String showStr = null;
            if (ss == null) {
                showStr = "wf_bindphone_fail";
            } else if (ss.equals("{\"BindFlag\":8}")) {
                result = true;
            } else if (ss.equals("{\"BindFlag\":1}")) {
                showStr = "wf_bindphone_nouser";
            } else if (ss.equals("{\"BindFlag\":3}")) {
                showStr = "wf_bindphone_binded";
                result = true;
            } else if (ss.equals("{\"BindFlag\":5}")) {
                showStr = "wf_bindphone_used";
            } else {
                showStr = "wf_bindphone_fail";
            }
            if (null != showStr) {
                Message msg = new Message();
                msg.what = COMMIT_PHONE_FAIL;
                msg.obj = showStr;
                handler.sendMessage(msg);
            }
        }
        return result;
    }

    /**
     * Returns true if any field's displayed text equals the placeholder. It checks nickname, age,
     * sex, mobile, then email, and shows a toast only for the first match.
     */
    private boolean inIncludeDefault() {
        boolean result = true;
        if (isDefault(tvNick.getText().toString())) {
            showToast("wf_personal_editnick_input");
        } else if (isDefault(tvAge.getText().toString())) {
            showToast("wf_personal_editage_input");
        } else if (isDefault(tvSex.getText().toString())) {
            showToast("wf_personal_editsex_input");
        } else if (isDefault(tvMobile.getText().toString())) {
            showToast("wf_personal_editmobile_input");
        } else if (isDefault(tvEmail.getText().toString())) {
            showToast("wf_personal_editmail_input");
        } else {
            result = false;
        }
        return result;
    }

    private boolean isDefault(String str) {
        // A field counts as empty when its text equals the localised placeholder, so this depends
        // only on what is on screen and not on the user object.
        return str.equals(getUserDefaultText(null));
    }

    /**
     * Shared first check for every dialog: an empty or null string shows the "wf_passempty" toast
     * and fails.
     */
    private boolean checkBase(String str) {
        boolean result = true;
        if (TextUtils.isEmpty(str)) {
            result = false;
            showToast("wf_passempty");
        }
        return result;
    }

    /**
     * etPass is the old password, et the new one and editText the confirmation. The new password's
     * length (6 to 13 after trimming) is checked before the old password, so "abc" gets
     * "wf_registershort" even when the old password is wrong. The old password is compared locally
     * against the stored user, and only when every check passes does the request go out, with the
     * result arriving as code 80 or 81.
     */
    private boolean checkPass(EditText etPass, EditText et, EditText editText) {
        boolean result = false;
        String pwd = etPass.getText().toString().trim();
        String newpass = et.getText().toString().trim();
        String newPwd = editText.getText().toString().trim();
        if (checkBase(newpass)) {
            if (newpass.length() > 13) {
                showToast("wf_personal_edit_toolong");
            } else if (newpass.length() < 6) {
                showToast("wf_registershort");
            } else if (!user.getUserPwd().equals(pwd)) {
                showToast("wf_personal_editpass_wrong");
            } else if (!newPwd.equals(newpass)) {
                showToast("wf_personal_editpass_input2");
            } else {
                lDialog.show(getString("wf_commit_wait"));
                userCenterUtil.modifyUserPwd(user.getUserName(),
                        pwd, newpass, handler);
                result = true;
            }
        }
        return result;
    }

    private boolean checkNick(EditText et) {
        boolean result = false;
        String nick = et.getText().toString().trim();
        if (checkBase(nick)) {
            // A nickname of up to 10 characters after trimming is accepted. It changes only the
            // local user and view until commit uploads it.
            if (nick.length() > 10) {
                showToast("wf_personal_edit_toolong_9");
            } else {
                user.setName(nick);
                tvNick.setText(nick);
                result = true;
            }
        }
        return result;
    }

    private boolean checkAge(EditText et) {
        boolean result = false;
        String age = et.getText().toString().trim();
        if (checkBase(age)) {
            // The raw field's length is used here, and the field's input filter already caps it at
            // 3, so only one- or two-character ages pass.
            if (et.length() > 2) {
                showToast("wf_personal_edit_toolong");
            } else {
                // The age is stored only when it differs from the current one. For example,
                // entering "25" when the age is already 25 returns false and changes nothing.
                // Non-numeric text throws, and the dialog's OK listener swallows that.
                if (user.getAge() == null
                        || user.getAge() != Integer.parseInt(age)) {
                    user.setAge(Integer.parseInt(age));
                    tvAge.setText(age);
                    result = true;
                }
            }
        }
        return result;
    }

    private boolean checkMobile(EditText et) {
        boolean result = false;
        String mobile = et.getText().toString().trim();
        Log.i("jdoe", "jdoe add - mobile is " + mobile);
        // Limit of 13 characters on the raw field. The number is not stored here: tvMobile changes
        // only when the handler gets code 64.
        if (checkBase(mobile)) {
            if (et.length() > 13) {
                showToast("wf_personal_edit_toolong");
            } else {
                // A request is made only when the number differs from the stored one, and the
                // loading dialog stays up until the handler answers.
                if (!user.getTel().equals(mobile)) {
                    lDialog.show(R.string.wf_bindphone_ing);
                    userCenterUtil.bindPhone(user.getUserName(),
                            mobile, handler);
                    result = true;
                }
            }

        }
        return result;
    }

    private boolean checkEmail(EditText et) {
        boolean result = false;
        String email = et.getText().toString().trim();
        if (checkBase(email)) {
            // The address must pass isEmail before any request. tvEmail is updated only when the
            // handler later gets code 74.
            if (!isEmail(email)) {
                showToast("wf_emailerror7");
            } else {
                if (!user.getEmail().equals(email)) {
                    lDialog.show(R.string.wf_bindemail_ing);
                    userCenterUtil.bindEmail(user.getUserName(), email,
                            handler);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Only the girl button is read; any other state counts as boy ("1"). The label is always
     * refreshed, but the user changes and true is returned only when the value actually differs.
     */
    private boolean checkSex(RadioButton rbGirl) {
        boolean result = false;
        String sex = "1";
        if (rbGirl.isChecked()) {
            sex = "0";
            tvSex.setText(getString("wf_personal_girl"));
        } else {
            tvSex.setText(getString("wf_personal_boy"));
        }

        if (sex.equals(user.getSex())) {
        } else {
            user.setSex(sex);
            result = true;
        }

        return result;
    }

    /**
     * Applies the popup selection. For example, tapping grid cell 3 then OK sets headPic to "3"
     * and shows head image 3; the change is uploaded only by a later commit.
     */
    private boolean checkPic() {
        boolean result = false;
        String position = userPos + "";
        ivHead.setImageResource(uh.getUserHeadsById(Integer.parseInt(userPos)));
        if (user.getHeadPic().equals(position)) {
        } else {
            user.setHeadPic(userPos + "");
            result = true;
        }
        return result;
    }

    /**
     * Builds the dialog shared by all text-input edits. Exceptions thrown by the check methods,
     * such as a failed number parse, are printed and swallowed, so the user gets no toast for
     * them.
     */
    private CustomDialog.Builder createDialogBuilder(String strTitle, View ll,
            final int type, final EditText et, final EditText etPass,
            final EditText etPass2) {
        CustomDialog.Builder cb = new CustomDialog.Builder(this);
        cb.setTitle(strTitle)
                .setContentView(ll)
                .setPositiveButton(getString("wf_ok"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    switch (type) {
                                        case CHANGE_NICK:
                                            checkNick(et);
                                            break;
                                        case CHANGE_AGE:
                                            checkAge(et);
                                            break;
                                        case CHANGE_MOBILE:
                                            checkMobile(et);
                                            break;
                                        case CHANGE_EMAIL:
                                            checkEmail(et);
                                            break;
                                        case CHANGE_PASS:
                                            checkPass(etPass, et, etPass2);
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton(getString("wf_cancle"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        });
        return cb;
    }

    /**
     * Only the girl button is passed in, because checkSex treats every other state as boy.
     */
    private CustomDialog.Builder createSexDialogBuilder(String strTitle, View ll,
            final RadioButton rbGirl) {
        CustomDialog.Builder cb = new CustomDialog.Builder(this);
        cb.setTitle(strTitle)
                .setContentView(ll)
                .setPositiveButton(getString("wf_ok"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkSex(rbGirl);
                            }
                        })
                .setNegativeButton(getString("wf_cancle"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        });
        return cb;
    }

    /**
     * The popup is built once in initView and reused. The grid's first highlight comes from the
     * "head" preference, but userPos starts at "0", so pressing OK without tapping a cell applies
     * avatar 0.
     */
    public void initHeadPopup() {
        View mView = getLayoutInflater().inflate(R.layout.wf_changehead, null);
        GridView gvHead = (GridView) mView.findViewById(R.id.wf_gvHead);
        int headIndex = Integer.parseInt(UserPreferenceUtil.getStringPref(this,
                "head", "0"));
        final HeadImageAdapter hiaHead = new HeadImageAdapter(this, headIndex);
        gvHead.setAdapter(hiaHead);
        gvHead.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
                // Only records and highlights the choice; nothing reaches the user until the OK
                // button runs checkPic.
                userPos = position + "";
                hiaHead.setItemId(position);
                hiaHead.notifyDataSetChanged();
            }
        });
        Button btnCancel = (Button) mView.findViewById(R.id.wf_head_cancel_btn);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel toggles the popup, which is showing, so it closes without applying the
                // selection.
                showPopup(v);
            }
        });
        Button btnOk = (Button) mView.findViewById(R.id.wf_head_ok_btn);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is applied before the popup closes.
                checkPic();
                showPopup(v);
            }
        });
        popupHead = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // A focusable popup that accepts outside touches and has a background drawable closes when
        // the user taps outside it.
        popupHead.setFocusable(true);
        popupHead.setOutsideTouchable(true);
        popupHead.setBackgroundDrawable(new BitmapDrawable());
        popupHead.update();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wf_personal_editchangepass:
                createModifyDialog(CHANGE_PASS);
                break;
            case R.id.wf_personal_editlogout:
                // The logout result comes back as code 30; any message code the handler does not
                // recognise is handled as a failed logout.
                lDialog.show(getString("wf_logout_wait"));
                userCenterUtil.userLogout(user.getUserName(), handler);
                break;
            case R.id.wf_personal_editrlnick:
                createModifyDialog(CHANGE_NICK);
                break;
            case R.id.wf_personal_editrlage:
                createModifyDialog(CHANGE_AGE);
                break;
            case R.id.wf_personal_editrlsex:
                createSexDialog();
                break;
            case R.id.wf_personal_editrlmobile:
                // Phone and email can only be set here while empty: once a real value is shown,
                // the row only shows an "already bound" toast.
                if (!isDefault(tvMobile.getText().toString())) {
                    showToast("wf_already_phone");
                } else
                    createModifyDialog(CHANGE_MOBILE);
                break;
            case R.id.wf_personal_editrlemail:
                if (!isDefault(tvEmail.getText().toString())) {
                    showToast("wf_already_email");
                } else
                    createModifyDialog(CHANGE_EMAIL);
                break;
        }
    }

    private void createSexDialog() {
        // The first selection comes from the "sex" preference (default "1"), not from the user
        // object; any value other than "1" selects the girl button.
        String sex = UserPreferenceUtil.getStringPref(this, "sex", "1");
        LinearLayout ll = new LinearLayout(this);
        RadioGroup rg = new RadioGroup(this);
        RadioButton rbBoy = getRadioButton(this, "wf_personal_boy");
        RadioButton rbGirl = getRadioButton(this, "wf_personal_girl");
        rg.addView(rbBoy);
        rg.addView(rbGirl);
        ll.addView(rg);
        if (sex.equals("1")) {
            rbBoy.setChecked(true);
        } else {
            rbGirl.setChecked(true);
        }
        String strTitle = getString("wf_personal_editsex");
        Dialog dialog = createSexDialogBuilder(strTitle, ll, rbGirl).create();
        dialog.show();
    }

    /**
     * Builds the field dialog for one type code, and et is always added last. For a password
     * change the order is: old label, etPass, first new-password label, editText, second label,
     * then et. checkPass reads et as the new password and editText as its confirmation.
     */
    protected void createModifyDialog(int type) {
        String strTitle = "", strHint = "";
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        EditText et = new EditText(this);
        EditText etPass = new EditText(this);
        EditText editText = new EditText(this);
        et.setBackgroundDrawable(getDrawable("wf_search_bg"));
        etPass.setBackgroundDrawable(getDrawable("wf_search_bg"));
        editText.setBackgroundDrawable(getDrawable("wf_search_bg"));
        switch (type) {
            case CHANGE_NICK:
                strTitle = getString("wf_personal_editnick");
                strHint = tvNick.getText().toString();
                // A field that only shows the placeholder starts empty rather than pre-filled with
                // placeholder text.
                if (strHint.equals(getString("wf_personal_nodata")))
                    strHint = "";
                et.setInputType(InputType.TYPE_CLASS_TEXT);
                et.setText(strHint);
                break;
            case CHANGE_AGE:
                strTitle = getString("wf_personal_editage");
                strHint = tvAge.getText().toString();
                if (strHint.equals(getString("wf_personal_nodata")))
                    strHint = "";
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Caps age input at 3 characters; checkAge then rejects anything over 2.
                et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                et.setText(strHint);
                break;
            case CHANGE_SEX:
                strTitle = getString("wf_personal_editsex");
                strHint = getString("wf_personal_editsex_input");
                et.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case CHANGE_MOBILE:
                strTitle = getString("wf_personal_editmobile");
                strHint = tvMobile.getText().toString();
                if (strHint.equals(getString("wf_personal_nodata")))
                    strHint = "";
                et.setInputType(InputType.TYPE_CLASS_PHONE);
                et.setText(strHint);
                TextView tv = getTextView(this,
                        "wf_personal_editmobile_note1");
                ll.addView(tv);
                break;
            case CHANGE_PASS:
                strTitle = getString("wf_personal_editpass");
                strHint = getString("wf_personal_editpass_input");
                etPass.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                et.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                TextView tv1 = getTextView(this, "wf_personal_editpass_old");
                TextView tv3 = getTextView(this, "wf_personal_editpass_input");
                TextView tv2 = getTextView(this,
                        "wf_personal_editpass_input1");
                ll.addView(tv1);
                ll.addView(etPass);
                ll.addView(tv3);
                ll.addView(editText);
                ll.addView(tv2);
                break;
            case CHANGE_EMAIL:
                strTitle = getString("wf_personal_editemail");
                strHint = tvEmail.getText().toString();
                if (strHint.equals(getString("wf_personal_nodata")))
                    strHint = "";
                et.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                et.setText(strHint);
                TextView t = getTextView(this, "wf_personal_editemail_note");
                ll.addView(t);
                break;
            default:
                strTitle = getString("wf_personal_editnick");
                strHint = getString("wf_personal_editnick_input");
                et.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
        ll.addView(et);
        Dialog dialog = createDialogBuilder(strTitle, ll, type, et, etPass,
                editText).create();
        dialog.show();
    }

    private String getUserDefaultText(String str) {
        // Only null is replaced by the placeholder; an empty string is returned unchanged and
        // shows as a blank field.
        return str == null ? getString("wf_personal_nodata") : str;
    }

    private RelativeLayout createRelativeLayout(String resId) {
        // Finds the layout by resource name and routes its clicks to onClick; callers ignore the
        // return value.
        RelativeLayout layout = (RelativeLayout) getView(resId);
        layout.setOnClickListener(this);
        return layout;
    }

    private TextView getTextView(Context context, String resId) {
        TextView tv = new TextView(context);
        tv.setText(getString(resId));
        tv.setTextColor(getColor("wf_gray_light"));
        return tv;
    }

    private RadioButton getRadioButton(Context context, String resID) {
        RadioButton button = new RadioButton(context);
        button.setText(getString(resID));
        button.setTextColor(getColor("wf_white"));
        return button;
    }

    /**
     * Looks resources up by name through MyApplication.getNewId; this overloads the int-based
     * Context.getString, and the helpers below follow the same pattern.
     */
    private String getString(String resID) {
        return getResources().getString(
                MyApplication.getNewId("string", resID));
    }

    private int getColor(String resID) {
        return getResources()
                .getColor(MyApplication.getNewId("color", resID));
    }

    private Drawable getDrawable(String resID) {
        return getResources().getDrawable(
                MyApplication.getNewId("drawable", resID));
    }

    private View getView(String resID) {
        return findViewById(MyApplication.getNewId("id", resID));
    }

    private void showToast(String resID) {
        // Falls back to showing the key itself if the lookup yields null.
        String string = getString(resID);
        if (string == null)
            string = resID;
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * One method both opens and closes the popup, depending on whether it is showing; it does
     * nothing if the popup was never built.
     */
    private void showPopup(View v) {
        if (popupHead != null) {
            if (popupHead.isShowing()) {
                popupHead.dismiss();
            } else {
                popupHead.showAsDropDown(v);
            }
        }
    }

    private boolean isEmail(String strEmail) {
        String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }
}
