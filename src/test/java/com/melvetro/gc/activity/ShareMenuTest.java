package com.melvetro.gc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.game.gc.R;
import com.google.gson.JsonObject;
import com.melvetro.gc.Launch;
import com.melvetro.gc.MainActivity;
import com.melvetro.gc.Wait;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.utils.task.TaskDB;
import com.melvetro.gc.utils.task.TaskManager;
import com.melvetro.gc.utils.task.TaskUpdate;
import com.privaria.easyplay.bean.v1_9_3.ShareRecord;
import com.privaria.easyplay.server.EasyPlayBackend;
import com.privaria.easyplay.service.EasyPlayService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ShareMenuTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Picks a target on the share screen the app started; answers the share the backend keeps. */
	private JsonObject share(Intent started, int target) throws Exception {
		assertEquals(WF_ShareTo_Activity.class.getName(), started.getComponent().getClassName());
		final WF_ShareTo_Activity s = Robolectric.buildActivity(WF_ShareTo_Activity.class, started).setup().get();
		ListView lv = (ListView) s.findViewById(R.id.shareTo_lv);
		assertEquals(4, lv.getAdapter().getCount());
		final List<JsonObject> kept = ReflectionHelpers.callStaticMethod(EasyPlayBackend.class, "kept",
				ClassParameter.from(String.class, "share"));
		final int before = kept.size();
		lv.performItemClick(lv.getAdapter().getView(target, null, lv), target, target);
		Wait.until(() -> s.isFinishing() && kept.size() > before);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.wf_share_success)));
		return kept.get(before);
	}

	@Test
	public void shareGameActivityAndApp() throws Exception {
		// the app keeps one of each for its life; this test's application is a new one
		for (Class<?> c : new Class<?>[] { TaskManager.class, TaskDB.class, TaskUpdate.class }) {
			ReflectionHelpers.setStaticField(c, "mInstance", null);
		}
		Launch.host();
		final WF_ActivityPlace_Activity place = Robolectric.buildActivity(WF_ActivityPlace_Activity.class,
				new Intent().putExtra("activity_id", 1)).setup().get();
		Wait.until(() -> ReflectionHelpers.getField(place, "temp_activity") != null);
		place.findViewById(R.id.wf_share).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(place).getNextStartedActivity().getComponent().getClassName());

		MessagesSettingsTest.login(app);
		int uid = Integer.parseInt(UserPreferenceUtil.getStringPref(app, "id", null));
		// the task list the app syncs after login
		final boolean[] synced = new boolean[1];
		TaskManager.getInstance(app).getTaskList(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				synced[0] |= msg.what == 3;
			}
		});
		Wait.until(() -> synced[0]);
		EasyPlayService eps = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		new GameDetail(list).goGameDetailto(eps.getApplication(106));
		WF_GameDetail_Activity detail = Robolectric.buildActivity(WF_GameDetail_Activity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.wf_gamedetail_header).findViewById(R.id.header_rbtn).performClick();
		JsonObject game = share(shadowOf(detail).getNextStartedActivity(), 0);
		assertEquals(106, game.get("assosiationId").getAsInt());
		assertEquals(ShareRecord.SHARE_GAME, game.get("shareType").getAsInt());
		assertEquals(uid, game.get("userId").getAsInt());
		Wait.until(() -> ShadowToast.getTextOfLatestToast().startsWith("完成新手任务<分享一款游戏>"));

		place.findViewById(R.id.wf_share).performClick();
		JsonObject act = share(shadowOf(place).getNextStartedActivity(), 2);
		assertEquals(1, act.get("assosiationId").getAsInt());
		assertEquals(ShareRecord.SHARE_ACTIVITY, act.get("shareType").getAsInt());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView lv2 = (ListView) settings.findViewById(R.id.wf_settings_lv2);
		lv2.performItemClick(lv2.getAdapter().getView(1, null, lv2), 1, 1);
		JsonObject invite = share(shadowOf(settings).getNextStartedActivity(), 3);
		assertEquals(uid, invite.get("userId").getAsInt());
		assertTrue(!invite.has("assosiationId"));
	}

	private static void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void menuGridAndBackQuits() throws Exception {
		MainActivity main = Launch.main();
		LocalActivityManager pages = ReflectionHelpers.getField(main, "manager");
		BaseActivity page = (BaseActivity) pages.getActivity("A");
		// on a device a page's parent is the main screen; Robolectric's shadow answers null
		shadowOf(page).setParent(main);
		key(main, KeyEvent.KEYCODE_MENU);
		PopupWindow popup = ReflectionHelpers.getField(page, "popupMenu");
		assertTrue(popup.isShowing());
		GridView grid = ReflectionHelpers.getField(page, "gvMenu");
		assertEquals(6, grid.getAdapter().getCount());
		Class<?>[] opens = { SysInfoActivity.class, null, WF_OneKeyFeedBack_Activity.class, null, AboutActivity.class };
		for (int i = 0; i < opens.length; i++) {
			if (opens[i] != null) {
				grid.performItemClick(null, i, i);
				assertEquals(opens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			}
		}
		grid.performItemClick(null, 1, 1);
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertFalse(popup.isShowing());

		grid.performItemClick(null, 5, 5);
		Dialog quit = ShadowDialog.getLatestDialog();
		quit.findViewById(R.id.wf_cd_negative).performClick();
		assertFalse(main.isFinishing());
		key(main, KeyEvent.KEYCODE_BACK);
		Dialog quit2 = ShadowDialog.getLatestDialog();
		assertTrue(quit2 != quit && quit2.isShowing());
		quit2.findViewById(R.id.wf_cd_positive).performClick();
		assertTrue(main.isFinishing());
	}
}
