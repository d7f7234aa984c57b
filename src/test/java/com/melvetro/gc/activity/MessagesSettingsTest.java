package com.melvetro.gc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.game.gc.R;
import com.google.gson.JsonObject;
import com.melvetro.gc.Launch;
import com.melvetro.gc.Wait;
import com.melvetro.gc.download.MultiDownLoadDBHelper;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.NotificationMgr;
import com.melvetro.gc.utils.UserCenterUtil;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.widget.CustomDialog;
import com.privaria.easyplay.server.EasyPlayBackend;
import com.privaria.xmpp.XMPPTransportSE;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MessagesSettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Registers a fresh user and logs in as the app does; returns the name. */
	static String login(final Application app) throws Exception {
		final String name = "user" + System.nanoTime() % 1000000;
		final boolean[] saved = new boolean[1];
		android.os.Handler h = new android.os.Handler(android.os.Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 10) {
					new UserCenterUtil(app).userLogin(name, "secret1", this);
				} else if (msg.what == 0) {
					saved[0] = true;
				}
			}
		};
		new UserCenterUtil(app).registerUser(name, "secret1", null, null, h);
		Wait.until(() -> saved[0]);
		return name;
	}

	/** Creates the download service as the app starts it: it registers the push callback. */
	private void startService() throws Exception {
		ReflectionHelpers.setStaticField(XMPPTransportSE.class, "msgCallBack", null);
		MultiDownloadService.StartMultiDownloadService(app);
		Launch.startServices();
		Wait.until(() -> ReflectionHelpers.getStaticField(XMPPTransportSE.class, "msgCallBack") != null);
	}

	private static void click(ListView lv, int pos) {
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private Object notice(String tag, int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(tag, id);
	}

	@Test
	public void messageListReadAndDetail() throws Exception {
		String name = login(app);
		EasyPlayBackend.pushNotice(name, 2, "新活动", "快来参加新手见面礼", 1);
		SysInfoActivity list = Robolectric.buildActivity(SysInfoActivity.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.wf_sysinfo_listview);
		Wait.until(() -> lv.getAdapter() != null);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("新活动", text(row, R.id.title));
		assertEquals(app.getString(R.string.wf_sysinfo_unread), text(row, R.id.state));
		lv.performItemClick(row, 0, 0);
		assertEquals(app.getString(R.string.wf_sysinfo_read), text(row, R.id.state));

		Activity detail = Robolectric.buildActivity(SysInfoDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("快来参加新手见面礼", text(detail.getWindow().getDecorView(), R.id.wf_sysinfo_detail_content));
		detail.findViewById(R.id.wf_sysinfo_detail_go).performClick();
		Intent go = shadowOf(detail).getNextStartedActivity();
		assertEquals(WF_ActivityPlace_Activity.class.getName(), go.getComponent().getClassName());
		assertEquals(1, go.getIntExtra("activity_id", 0));
	}

	@Test
	public void pushedNoticeCountsThenForcedLogout() throws Exception {
		String name = login(app);
		startService();
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		TextView count = (TextView) personal.findViewById(R.id.wf_personal_msgcount);
		assertEquals("0", count.getText().toString());
		EasyPlayBackend.pushNotice(name, 1, "欢迎", "新游戏上架了", null);
		Wait.until(() -> count.isShown());
		assertEquals("1", count.getText().toString());
		android.app.Notification n = (android.app.Notification) notice("msg", NotificationMgr.MESSAGE_ID);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SysInfoDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("新游戏上架了", open.getStringExtra("content"));

		EasyPlayBackend.forceLogout(name);
		Wait.until(() -> personal.findViewById(R.id.wf_personal_logoutinfor).isShown());
		assertFalse(UserPreferenceUtil.getBooleanPref(app, "isonline", true));
		assertNotNull(notice(null, 1014));
	}

	@Test
	public void settingsTogglesTakeEffect() throws Exception {
		String name = login(app);
		startService();
		File apk = new File(MyApplication.DOWNLOAD_PATH, "101.apk");
		apk.getParentFile().mkdirs();
		new MultiDownLoadDBHelper(app).addMultiDownLoadRecord(new MultiDownLoadDBHelper.Info(101, "101.apk",
				"", 0, 4, 100, "仙剑奇缘", "", "", "com.game.xianjian"));
		Intent installed = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game.xianjian"));
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView lv1 = (ListView) s.findViewById(R.id.wf_settings_lv1);
		for (int i = 0; i < 3; i++) {
			apk.createNewFile();
			app.sendBroadcast(installed);
			Wait.until(() -> true);
			assertEquals(i == 2, apk.exists());
			click(lv1, i);
			View toggle = lv1.getAdapter().getView(i, null, lv1).findViewById(R.id.wf_settings_selectiv);
			assertEquals(R.drawable.wf_settings_no, shadowOf(toggle.getBackground()).getCreatedFromResId());
		}
		EasyPlayBackend.pushNotice(name, 1, "欢迎", "消息推送已关", null);
		assertNull(notice("msg", NotificationMgr.MESSAGE_ID));
	}

	@Test
	public void settingsRows() throws Exception {
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView lv2 = (ListView) s.findViewById(R.id.wf_settings_lv2);
		ListView lv3 = (ListView) s.findViewById(R.id.wf_settings_lv3);
		click(lv2, 0);
		click(lv2, 2);
		List<Intent> shortcuts = shadowOf(app).getBroadcastIntents();
		assertEquals(app.getString(R.string.app_name), shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(WF_MyGameDesk_Activity.class.getName(), ((Intent) shortcuts.get(1)
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		Class<?>[] opens = { WF_ShareTo_Activity.class, WF_2DCodeShare_Activity.class,
				WF_OneKeyFeedBack_Activity.class, AboutActivity.class };
		ListView[] lists = { lv2, lv2, lv3, lv3 };
		int[] rows = { 1, 3, 1, 2 };
		for (int i = 0; i < rows.length; i++) {
			click(lists[i], rows[i]);
			assertEquals(opens[i].getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		}
		click(lv3, 0);
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(text(update.getWindow().getDecorView(), R.id.wf_cd_message).startsWith("新增每日签到与任务中心"));
	}

	@Test
	public void feedbackSent() throws Exception {
		WF_OneKeyFeedBack_Activity f = Robolectric.buildActivity(WF_OneKeyFeedBack_Activity.class).setup().get();
		f.findViewById(R.id.wf_question2).performClick();
		String what = "闪退" + System.nanoTime();
		((TextView) f.findViewById(R.id.wf_content)).setText(what);
		f.findViewById(R.id.wf_send).performClick();
		assertEquals(app.getString(R.string.wf_feedbackwrong2), ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());

		((TextView) f.findViewById(R.id.wf_contact)).setText("qq 10001");
		f.findViewById(R.id.wf_send).performClick();
		assertTrue(f.isFinishing());
		final List<JsonObject> kept = ReflectionHelpers.callStaticMethod(EasyPlayBackend.class, "kept",
				ClassParameter.from(String.class, "feedback"));
		String sent = "游戏运行问题;OtherQuestion:" + what + ";ContactWay:qq 10001;";
		Wait.until(() -> !kept.isEmpty() && sent.equals(kept.get(kept.size() - 1).get("content").getAsString()));

		f.findViewById(R.id.wf_copynumber).performClick();
		assertEquals(text(f.getWindow().getDecorView(), R.id.qqnumber),
				((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}
}
