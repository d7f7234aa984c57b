/*
 * Drives the message, notification and settings screens end to end against the backend. Each test
 * pushes a notice, changes a setting or fills a form, then waits for the result to appear on a
 * screen, in the notification manager, in stored preferences or in the records the backend keeps.
 * Tests that rely on pushes reaching the app start the download service first, because that
 * service registers the transport's message callback. Replies arrive asynchronously, so every
 * check that depends on one is wrapped in until. Screens that the app itself starts are reached
 * through open and next rather than built directly.
 */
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
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.gc.R;
import com.google.gson.JsonObject;
import com.melvetro.gc.Launch;
import com.melvetro.gc.download.MultiDownLoadDBHelper;
import com.melvetro.gc.utils.HandleMsgCallBack;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.NotificationMgr;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.privaria.easyplay.bean.ActivityNotification;
import com.privaria.easyplay.server.EasyPlayBackend;
import com.privaria.xmpp.XMPPTransportSE;

@Config(qualifiers = "w360dp-h640dp")
public class MessagesSettingsTest extends Launch {

	/** Creates the download service as the app starts it: it registers the push callback. */
	private void startService() throws Exception {
		// Clearing the static callback first means the wait below can end only when the service
		// registers it again. A callback left behind by an earlier test would otherwise let the
		// wait pass at once.
		ReflectionHelpers.setStaticField(XMPPTransportSE.class, "msgCallBack", null);
		downloads();
		until(() -> ReflectionHelpers.getStaticField(XMPPTransportSE.class, "msgCallBack") != null);
	}

	/**
	 * Looks up a posted notification by tag and id in the shadow notification manager. It returns
	 * null when nothing was posted under that pair, and settingsTogglesTakeEffect relies on that
	 * null.
	 */
	private Object notice(String tag, int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(tag, id);
	}

	@Test
	public void messageListReadAndDetail() throws Exception {
		String name = newUser();
		EasyPlayBackend.pushNotice(name, 2, "新活动", "快来参加新手见面礼", 1);
		SysInfoActivity list = Robolectric.buildActivity(SysInfoActivity.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.wf_sysinfo_listview);
		// The list fills after an asynchronous load, so the adapter is awaited before any row is
		// read.
		until(() -> lv.getAdapter() != null);
		// Row 0 is rendered straight from the adapter. The same view is then clicked and read
		// again, so the read label is checked on the view that the click updated.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("新活动", text(row, R.id.title));
		assertEquals(app.getString(R.string.wf_sysinfo_unread), text(row, R.id.state));
		lv.performItemClick(row, 0, 0);
		assertEquals(app.getString(R.string.wf_sysinfo_read), text(row, R.id.state));

		Activity detail = open(SysInfoDetailActivity.class);
		assertEquals("快来参加新手见面礼", text(detail, R.id.wf_sysinfo_detail_content));
		detail.findViewById(R.id.wf_sysinfo_detail_go).performClick();
		// The notice was pushed with 1 as its last argument, and the detail's go button must pass
		// that value on as activity_id.
		assertEquals(1, next(WF_ActivityPlace_Activity.class).getIntExtra("activity_id", 0));

		// Another account on this phone: its older notices keep their own read state.
		EasyPlayBackend.pushNotice(newUser(), 1, "通知", "新游戏上架了", null);
		SysInfoActivity again = Robolectric.buildActivity(SysInfoActivity.class).setup().get();
		ListView lv2 = (ListView) again.findViewById(R.id.wf_sysinfo_listview);
		// The second account's notice is the newest, so the wait looks for it at row 0. The first
		// account's notice then sits at row 1.
		until(() -> lv2.getAdapter() != null && "通知".equals(text(lv2.getAdapter().getView(0, null, lv2), R.id.title)));
		assertEquals(app.getString(R.string.wf_sysinfo_unread), text(lv2.getAdapter().getView(1, null, lv2), R.id.state));
	}

	@Test
	public void pushedNoticeCountsThenForcedLogout() throws Exception {
		String name = newUser();
		// The service has to be running before the push, so that both the count and the
		// notification come from the live callback.
		startService();
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		TextView count = (TextView) personal.findViewById(R.id.wf_personal_msgcount);
		assertEquals("0", count.getText().toString());
		EasyPlayBackend.pushNotice(name, 1, "欢迎", "新游戏上架了", null);
		// The count view is awaited until it is shown, because it changes from 0 to 1 only after
		// the pushed notice arrives.
		until(() -> count.isShown());
		assertEquals("1", count.getText().toString());
		Notification n = (Notification) notice("msg", NotificationMgr.MESSAGE_ID);
		// The tap target is read from the notification's saved PendingIntent. It must open the
		// detail screen and carry the notice text as content.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SysInfoDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("新游戏上架了", open.getStringExtra("content"));

		// A forced logout must show the logout notice on the open personal screen, store isonline
		// as false and post an untagged notification under id 1014.
		EasyPlayBackend.forceLogout(name);
		until(() -> personal.findViewById(R.id.wf_personal_logoutinfor).isShown());
		assertFalse(UserPreferenceUtil.getBooleanPref(app, "isonline", true));
		assertNotNull(notice(null, 1014));
	}

	@Test
	public void settingsTogglesTakeEffect() throws Exception {
		String name = newUser();
		startService();
		File apk = new File(MyApplication.DOWNLOAD_PATH, "101.apk");
		// The apk file and its download record stand for a finished download of com.game.xianjian.
		// The package-added broadcast for that package is what the loop below sends.
		apk.getParentFile().mkdirs();
		new MultiDownLoadDBHelper(app).addMultiDownLoadRecord(new MultiDownLoadDBHelper.Info(101, "101.apk",
				"", 0, 4, 100, "仙剑奇缘", "", "", "com.game.xianjian"));
		Intent installed = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game.xianjian"));
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView lv1 = (ListView) s.findViewById(R.id.wf_settings_lv1);
		// Each pass recreates the apk, announces the install, checks the file and then switches
		// row i off. Passes 0 and 1 find the file deleted. Pass 2, which runs after row 1 is off,
		// finds it kept, so row 1 is the row that governs the deletion.
		for (int i = 0; i < 3; i++) {
			apk.createNewFile();
			app.sendBroadcast(installed);
			// This condition is true at once and serves only to let the broadcast's queued work
			// run before the file is checked.
			until(() -> true);
			assertEquals(i == 2, apk.exists());
			click(lv1, i);
			View toggle = lv1.getAdapter().getView(i, null, lv1).findViewById(R.id.wf_settings_selectiv);
			// The off state is read from the drawable resource that the toggle's background was
			// created from.
			assertEquals(R.drawable.wf_settings_no, shadowOf(toggle.getBackground()).getCreatedFromResId());
		}
		// With all three rows switched off, a pushed notice must post no notification at all.
		EasyPlayBackend.pushNotice(name, 1, "欢迎", "消息推送已关", null);
		assertNull(notice("msg", NotificationMgr.MESSAGE_ID));
	}

	@Test
	public void settingsRows() throws Exception {
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView lv2 = (ListView) s.findViewById(R.id.wf_settings_lv2);
		ListView lv3 = (ListView) s.findViewById(R.id.wf_settings_lv3);
		// Rows 0 and 2 each send one shortcut broadcast, and they arrive in click order. The first
		// carries the app's name and the second launches the game desk.
		click(lv2, 0);
		click(lv2, 2);
		List<Intent> shortcuts = shadowOf(app).getBroadcastIntents();
		assertEquals(app.getString(R.string.app_name), shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(WF_MyGameDesk_Activity.class.getName(), ((Intent) shortcuts.get(1)
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		// (row 1 of lv2, the share, is ShareMenuTest's)
		// the 2D-code page shows its picture under the title
		click(lv2, 3);
		Activity code = open(WF_2DCodeShare_Activity.class);
		// The content frame's first child is the page layout, and that layout's child at index 1
		// must be an ImageView holding a drawable.
		ViewGroup page = (ViewGroup) ((ViewGroup) code.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(((ImageView) page.getChildAt(1)).getDrawable());
		// Rows 1 and 2 of the third list must open these screens in this order. Row 0 is never
		// clicked.
		Class<?>[] opens = { WF_OneKeyFeedBack_Activity.class, AboutActivity.class };
		for (int i = 0; i < opens.length; i++) {
			click(lv3, i + 1);
			next(opens[i]);
		}
	}

	@Test
	public void gameNoticeOpensDetailThenGame() throws Exception {
		// The second of the ten hottest apps supplies the id and the name, so the test follows
		// whatever catalogue the backend holds.
		com.privaria.easyplay.bean.v1_9_3.Application game = eps().getHotestApps(0, 10).get(1);
		ActivityNotification notice = new ActivityNotification();
		notice.setNoticeType(3);
		notice.setNoticeTitle("新游上架");
		notice.setNoticeContent("快来试玩" + game.getAppName());
		notice.setActivityId(game.getId());
		// the pushed notice, as the transport hands it to the app
		new HandleMsgCallBack(app).handleMsg(notice);

		// The notification's saved tap intent is replayed to build the detail screen. The title
		// and content shown there therefore come from the extras that intent carries.
		Intent tap = shadowOf(((Notification) notice("msg", NotificationMgr.MESSAGE_ID)).contentIntent).getSavedIntent();
		SysInfoDetailActivity detail = Robolectric.buildActivity(SysInfoDetailActivity.class, tap).setup().get();
		assertEquals("新游上架", text(detail, R.id.wf_sysinfo_detail_title));
		assertEquals(notice.getNoticeContent(), text(detail, R.id.wf_sysinfo_detail_content));
		detail.findViewById(R.id.wf_sysinfo_detail_go).performClick();
		// The go button must close the detail screen. The temporary screen then has to finish
		// itself after starting the game detail with the game's name.
		assertTrue(detail.isFinishing());

		final WF_TempActivity temp = open(WF_TempActivity.class);
		until(() -> temp.isFinishing());
		assertEquals(game.getAppName(), next(WF_GameDetail_Activity.class).getStringExtra("appName"));
	}

	@Test
	public void feedbackSent() throws Exception {
		WF_OneKeyFeedBack_Activity f = Robolectric.buildActivity(WF_OneKeyFeedBack_Activity.class).setup().get();
		f.findViewById(R.id.wf_question2).performClick();
		// nanoTime makes the text unique, so the wait below matches this run's record rather than
		// one kept by an earlier test.
		String what = "闪退" + System.nanoTime();
		type(f, R.id.wf_content, what);
		f.findViewById(R.id.wf_send).performClick();
		// Without a contact the send is refused with a toast and the screen stays open.
		assertEquals(app.getString(R.string.wf_feedbackwrong2), toast());
		assertFalse(f.isFinishing());

		type(f, R.id.wf_contact, "qq 10001");
		f.findViewById(R.id.wf_send).performClick();
		assertTrue(f.isFinishing());
		final List<JsonObject> kept = kept("feedback");
		// The stored content joins the chosen question's label, the typed text and the contact,
		// each ending in a semicolon. Only the newest kept record is compared.
		String sent = "游戏运行问题;OtherQuestion:" + what + ";ContactWay:qq 10001;";
		until(() -> !kept.isEmpty() && sent.equals(kept.get(kept.size() - 1).get("content").getAsString()));

		// The copy button must put exactly the number shown on screen onto the clipboard.
		f.findViewById(R.id.wf_copynumber).performClick();
		assertEquals(text(f, R.id.qqnumber),
				((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}
}
