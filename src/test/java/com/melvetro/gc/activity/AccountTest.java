/*
 * Drives the account screens against EasyPlayBackend. It covers registration from the login
 * screen, refused registrations and logins, login on behalf of the personal centre, automatic
 * login at start, the personal centre's data and entries, profile editing and saving, and password
 * change followed by logout. Tests that change a profile call newUser(), so their saves never
 * touch the fixed accounts. Results are checked three ways: toasts looked up by resource name
 * through getString, the preferences UserPreferenceUtil keeps such as isonline, and the user
 * record read back through eps().
 */
package com.melvetro.gc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.game.gc.R;
import com.melvetro.gc.Launch;
import com.melvetro.gc.activity.task.WF_ScoreShop_Activity;
import com.melvetro.gc.pay.RechargeActivity;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.SysInfoUtil;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.utils.task.TaskDB;
import com.melvetro.gc.utils.task.TaskManager;
import com.privaria.easyplay.bean.v1_9_3.User;

/** Account: register, login, personal centre, profile edit. */
public class AccountTest extends Launch {

	@Test
	public void registerFromLoginBindsPhoneAndLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.wf_login_btnnormalreg).performClick();
		RegisterActivity reg = open(RegisterActivity.class);
		String name = text(reg, R.id.wf_edtuser);
		// The screen proposes a name of at least six characters and fills the password
		// confirmation with 000000.
		assertTrue(name.length() >= 6);
		assertEquals("000000", text(reg, R.id.wf_edtpass_c));
		// 139 followed by eight zero-padded digits from nanoTime modulo 100000000: an eleven-digit
		// number that differs from run to run.
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
		type(reg, R.id.wf_edtphone, phone);
		reg.findViewById(R.id.wf_btnreg).performClick();
		until(() -> reg.isFinishing());

		RegisterSuccessActivity ok = open(RegisterSuccessActivity.class);
		assertEquals(name, text(ok, R.id.wf_tvuser_edit));
		// The bind toast came before the login toast, so it is checked with showedToast rather
		// than toast().
		until(() -> getString("wf_login_success").equals(toast()));
		assertTrue(ShadowToast.showedToast(getString("wf_bindphone_success")));
		assertTrue(online());
		assertEquals(phone, UserPreferenceUtil.getStringPref(app, "mobile", null));
		assertEquals(phone, eps().getUserInfo(name).getTel());

		// another account, with no phone, logs in: the first one's phone is not his
		newUser();
		assertNull(UserPreferenceUtil.getStringPref(app, "mobile", null));
	}

	@Test
	public void registerRefusesMismatchedPasswordAndTakenName() throws Exception {
		final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// A confirmation that differs from the proposed password is refused synchronously, so the
		// toast is read without until().
		type(reg, R.id.wf_edtpass_c, "000001");
		reg.findViewById(R.id.wf_btnreg).performClick();
		assertEquals(getString("wf_personal_editpass_input2"), toast());

		type(reg, R.id.wf_edtpass_c, "000000");
		// The name already exists in the backend, so registration fails and the screen stays open.
		type(reg, R.id.wf_edtuser, "player01");
		type(reg, R.id.wf_edtphone, "13912345678");
		reg.findViewById(R.id.wf_btnreg).performClick();
		until(() -> getString("wf_register_userexist").equals(toast()));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void loginFromPersonalCentreReturnsTwentyToTheAsker() throws Exception {
		ActivityController<PersonalActivity> pc = Robolectric.buildActivity(PersonalActivity.class).setup();
		PersonalActivity personal = pc.get();
		// With no login, the logged-out block shows and the logged-in block is gone.
		assertEquals(View.VISIBLE, personal.findViewById(R.id.wf_personal_logoutinfor).getVisibility());
		assertEquals(View.GONE, personal.findViewById(R.id.wf_personal_logininfor).getVisibility());

		// offline, recharge asks for a login first (request 21)
		personal.findViewById(R.id.wf_recharge_btn).performClick();
		IntentForResult asked = shadowOf(personal).getNextStartedActivityForResult();
		assertEquals(21, asked.requestCode);
		LoginActivity login = loginScreen(asked.intent, "gamer88", "888888");
		// 20 is the result code the login screen set after logging in.
		assertEquals(20, shadowOf(login).getResultCode());
		assertTrue(online());

		// The result is delivered while the activity is paused and then resumed, in the same order
		// the system follows when it returns to the asker.
		pc.pause();
		shadowOf(personal).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
		pc.resume();
		// Handling request 21 has the personal centre start RechargeActivity, which open() checks
		// is the next started screen.
		open(RechargeActivity.class);
		assertEquals(View.VISIBLE, personal.findViewById(R.id.wf_personal_logininfor).getVisibility());
		assertEquals("阿星", text(personal, R.id.wf_personal_nick));
	}

	@Test
	public void loginTellsWrongPasswordFromUnknownAccount() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.wf_login_edtName, "gamer88");
		type(login, R.id.wf_login_edtPass, "wrong1");
		login.findViewById(R.id.wf_login_btnLogin).performClick();
		until(() -> getString("wf_login_fail_pass").equals(toast()));

		type(login, R.id.wf_login_edtName, "nobody" + System.nanoTime());
		login.findViewById(R.id.wf_login_btnLogin).performClick();
		until(() -> getString("wf_login_fail_account").equals(toast()));
		assertFalse(online());
		assertFalse(login.isFinishing());
	}

	@Test
	public void startLogsInTheStoredAccount() throws Exception {
		UserPreferenceUtil.setStringPref(app, "username", "gamer88");
		UserPreferenceUtil.setStringPref(app, "userpass", "888888");
		Launch.main();
		// The stored credentials are logged in at start without the login screen. The stored id
		// changing to 1002 marks the login as done.
		until(() -> "1002".equals(UserPreferenceUtil.getStringPref(app, "id", null)));
		assertTrue(online());
	}

	@Test
	public void personalCentreShowsTheUserAndOpensItsEntries() throws Exception {
		login("player01", "123456");
		// The personal centre is built only after the system-info load reports
		// GET_SYSINFO_SUCCESS.
		new SysInfoUtil(app).getNewList(handler, false);
		until(() -> codes.contains(SysInfoUtil.GET_SYSINFO_SUCCESS));

		final PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		// The balance text expected for a zero balance, formatted from wf_balancenow.
		final String balance = String.format(getString("wf_balancenow"), "0.0");
		until(() -> text(p, R.id.wf_myactivity_title1).length() > 0
				&& balance.equals(text(p, R.id.wf_personal_userpoint)));
		User u = eps().getUserInfo("player01");
		assertEquals(u.getName(), text(p, R.id.wf_personal_nick));
		assertEquals(getString("wf_personal_point_header") + u.getIntegralValue()
				+ getString("wf_personal_point_end"), text(p, R.id.wf_personal_point));
		assertTrue(p.findViewById(R.id.wf_personal_usersex).getBackground() != null);
		assertTrue(((android.widget.ImageView) p.findViewById(R.id.wf_personal_head)).getDrawable() != null);
		assertEquals(String.valueOf(eps().getActivityNotification("player01").size()),
				text(p, R.id.wf_personal_msgcount));
		assertTrue(text(p, R.id.wf_myactivity_title1)
				.contains(eps().getUserAttendActivities(0, 1, "player01").get(0).getTitle()));

		// ids[i] must open opened[i]. next() fails if a click starts a different screen, or starts
		// none within 15 s.
		int[] ids = { R.id.wf_personal_msglayout, R.id.wf_personal_commentslayout, R.id.wf_my_activities,
				R.id.wf_acqiureprize, R.id.wf_scoreshop, R.id.wf_recharge_btn };
		Class<?>[] opened = { SysInfoActivity.class, WF_UserComments_Activity.class,
				WF_MyActivity_Activity.class, WF_AcquirePrize_Activity.class, WF_ScoreShop_Activity.class,
				RechargeActivity.class };
		for (int i = 0; i < ids.length; i++) {
			p.findViewById(ids[i]).performClick();
			next(opened[i]);
		}
		// In the header, the right button opens the profile editor and the left one opens sharing.
		p.findViewById(R.id.wf_personal_header).findViewById(R.id.header_rbtn).performClick();
		next(PersonalEditActivity.class);
		p.findViewById(R.id.wf_personal_header).findViewById(R.id.header_lbtn).performClick();
		next(WF_ShareTo_Activity.class);
	}

	@Test
	public void profileEditSetsAllFieldsBindsAndUploads() throws Exception {
		String name = newUser();
		final PersonalEditActivity ed = Robolectric.buildActivity(PersonalEditActivity.class).setup().get();
		assertEquals(name, text(ed, R.id.wf_personal_editname));
		// nk followed by up to five digits.
		String nick = "nk" + System.nanoTime() % 100000;
		String phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
		fill(ed, R.id.wf_personal_editrlnick, nick);
		fill(ed, R.id.wf_personal_editrlage, "30");
		// The sex row opens a dialog whose form's first child is a RadioGroup. Checking its second
		// button ends as sex "0" in the backend.
		ed.findViewById(R.id.wf_personal_editrlsex).performClick();
		((RadioButton) ((RadioGroup) form().getChildAt(0)).getChildAt(1)).setChecked(true);
		ok();
		ed.findViewById(R.id.wf_personal_edithead).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		GridView grid = (GridView) popup.findViewById(R.id.wf_gvHead);
		// Item 3 of the avatar grid becomes head picture "3".
		grid.performItemClick(null, 3, 3);
		popup.findViewById(R.id.wf_head_ok_btn).performClick();
		fill(ed, R.id.wf_personal_editrlmobile, phone);
		// The mobile and email rows update after the dialog closes, so their text is awaited
		// before the next step.
		until(() -> phone.equals(text(ed, R.id.wf_personal_editmobile)));
		fill(ed, R.id.wf_personal_editrlemail, name + "@example.com");
		until(() -> (name + "@example.com").equals(text(ed, R.id.wf_personal_editemail)));

		// The header's right button saves. The wf_send_success toast marks the upload as done.
		ed.findViewById(R.id.wf_personaledit_header).findViewById(R.id.header_rbtn).performClick();
		until(() -> getString("wf_send_success").equals(toast()));
		User u = eps().getUserInfo(name);
		assertEquals(nick, u.getName());
		assertEquals(Integer.valueOf(30), u.getAge());
		assertEquals("0", u.getSex());
		assertEquals("3", u.getHeadPic());
		assertEquals(phone, u.getTel());
		assertEquals(name + "@example.com", u.getEmail());
	}

	@Test
	public void passwordChecksTheOldOneThenLogoutEmptiesTasks() throws Exception {
		String name = newUser();
		// The test waits for code 77, the value it passed to getTaskList.
		TaskManager.getInstance(app).getTaskList(handler, 77);
		until(() -> codes.contains(77));
		assertTrue(TaskDB.getInstance(app).getAllTask().size() > 0);
		final PersonalEditActivity ed = Robolectric.buildActivity(PersonalEditActivity.class).setup().get();
		// A wrong old password is refused synchronously, so the toast is read at once.
		changePass(ed, "999999", "654321");
		assertEquals(getString("wf_personal_editpass_wrong"), toast());
		changePass(ed, "secret1", "654321");
		until(() -> getString("wf_personal_editsuccess").equals(toast()));
		// Logging in with the new password must return a 24-character string.
		assertEquals(24, eps().userLogin(name, "654321").length());

		ed.findViewById(R.id.wf_personal_editlogout).performClick();
		until(() -> ed.isFinishing());
		assertEquals(getString("wf_logout_success"), toast());
		assertFalse(online());
		// After logout the task table reads back as null, not as an empty list.
		assertEquals(null, TaskDB.getInstance(app).getAllTask());
	}

	@Test
	public void saveRefusesAnUnsetNickname() throws Exception {
		// Every profile field is set except the nickname.
		String[][] profile = { { "username", "player01" }, { "age", "22" }, { "sex", "1" },
				{ "mobile", "13800000001" }, { "email", "player01@example.com" } };
		for (String[] kv : profile) {
			UserPreferenceUtil.setStringPref(app, kv[0], kv[1]);
		}
		UserPreferenceUtil.setBooleanPref(app, "isonline", true);
		PersonalEditActivity ed = Robolectric.buildActivity(PersonalEditActivity.class).setup().get();
		// The unset nickname shows the wf_personal_nodata text.
		assertEquals(getString("wf_personal_nodata"), text(ed, R.id.wf_personal_editnick));
		ed.findViewById(R.id.wf_personaledit_header).findViewById(R.id.header_rbtn).performClick();
		// Saving is refused at once, with the toast asking for a nickname.
		assertEquals(getString("wf_personal_editnick_input"), toast());
	}

	// ---- helpers

	private boolean online() {
		return UserPreferenceUtil.getBooleanPref(app, "isonline", false);
	}

	private String getString(String name) {
		// Looks up the string resource id by its name through MyApplication.getNewId.
		return app.getString(MyApplication.getNewId("string", name));
	}

	/** Taps a profile row, types into its dialog and confirms. */
	private static void fill(Activity a, int row, String value) {
		a.findViewById(row).performClick();
		answer(value);
	}

	private static void changePass(Activity a, String old, String pass) {
		a.findViewById(R.id.wf_personal_editchangepass).performClick();
		ViewGroup ll = form();
		// Child 1 gets the old password and every other EditText gets the new one. This relies on
		// the old-password field being child 1.
		for (int i = 0; i < ll.getChildCount(); i++) {
			if (ll.getChildAt(i) instanceof EditText) {
				((EditText) ll.getChildAt(i)).setText(i == 1 ? old : pass);
			}
		}
		ok();
	}
}
