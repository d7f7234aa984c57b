/*
 * Tests sharing from three entry points, followed by the main screen's menu grid and its quit
 * dialogs. share is the common step: it expects the share screen the app has just started, taps a
 * target and returns the record the backend kept for that share. The first test depends on its
 * order. The share goes to login first, then a user is created and the task list is synced so that
 * the share can complete a task.
 */
package com.melvetro.gc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.game.gc.R;
import com.google.gson.JsonObject;
import com.melvetro.gc.Launch;
import com.melvetro.gc.MainActivity;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.utils.task.TaskManager;
import com.privaria.easyplay.bean.v1_9_3.ShareRecord;

@Config(qualifiers = "w360dp-h640dp")
public class ShareMenuTest extends Launch {

	/** Picks a target on the share screen the app started; answers the share the backend keeps. */
	private JsonObject share(int target) throws Exception {
		final WF_ShareTo_Activity s = open(WF_ShareTo_Activity.class);
		ListView lv = (ListView) s.findViewById(R.id.shareTo_lv);
		assertEquals(4, lv.getAdapter().getCount());
		final List<JsonObject> kept = kept("share");
		// before is the kept count taken prior to the tap. kept.get(before) is therefore the
		// record this share added, even if further records follow.
		final int before = kept.size();
		click(lv, target);
		until(() -> s.isFinishing() && kept.size() > before);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.wf_share_success)));
		return kept.get(before);
	}

	@Test
	public void shareGameActivityAndApp() throws Exception {
		final WF_ActivityPlace_Activity place = Robolectric.buildActivity(WF_ActivityPlace_Activity.class,
				new Intent().putExtra("activity_id", 1)).setup().get();
		// The share button is used only once the page has loaded its activity into temp_activity.
		until(() -> ReflectionHelpers.getField(place, "temp_activity") != null);
		place.findViewById(R.id.wf_share).performClick();
		// With no user logged in, sharing leads to the login screen.
		next(LoginActivity.class);

		newUser();
		int uid = Integer.parseInt(UserPreferenceUtil.getStringPref(app, "id", null));
		// the task list the app syncs after login
		TaskManager.getInstance(app).getTaskList(handler);
		// Reply code 3 is what the sync is awaited for before the game is shared.
		until(() -> codes.contains(3));
		detail(106).findViewById(R.id.wf_gamedetail_header).findViewById(R.id.header_rbtn).performClick();
		JsonObject game = share(0);
		assertEquals(106, game.get("assosiationId").getAsInt());
		assertEquals(ShareRecord.SHARE_GAME, game.get("shareType").getAsInt());
		assertEquals(uid, game.get("userId").getAsInt());
		until(() -> toast().startsWith("完成新手任务<分享一款游戏>"));

		place.findViewById(R.id.wf_share).performClick();
		JsonObject act = share(2);
		assertEquals(1, act.get("assosiationId").getAsInt());
		assertEquals(ShareRecord.SHARE_ACTIVITY, act.get("shareType").getAsInt());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView lv2 = (ListView) settings.findViewById(R.id.wf_settings_lv2);
		click(lv2, 1);
		JsonObject invite = share(3);
		assertEquals(uid, invite.get("userId").getAsInt());
		// The app invite carries the user but no association id.
		assertTrue(!invite.has("assosiationId"));
	}

	private static void key(Activity a, int code) {
		// A key press is sent as a down event followed by an up event, the same pair a real key
		// produces.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void menuGridAndBackQuits() throws Exception {
		MainActivity main = Launch.main();
		BaseActivity page = (BaseActivity) page(main, "A");
		key(main, KeyEvent.KEYCODE_MENU);
		PopupWindow popup = ReflectionHelpers.getField(page, "popupMenu");
		assertTrue(popup.isShowing());
		GridView grid = ReflectionHelpers.getField(page, "gvMenu");
		assertEquals(6, grid.getAdapter().getCount());
		// Null entries are grid items that open no screen. Item 1 is checked below as a shortcut
		// broadcast, item 3 is not exercised, and item 5 asks to quit.
		Class<?>[] opens = { SysInfoActivity.class, null, WF_OneKeyFeedBack_Activity.class, null, AboutActivity.class };
		for (int i = 0; i < opens.length; i++) {
			if (opens[i] != null) {
				grid.performItemClick(null, i, i);
				next(opens[i]);
			}
		}
		grid.performItemClick(null, 1, 1);
		// The newest broadcast is the one this click sent.
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertFalse(popup.isShowing());

		grid.performItemClick(null, 5, 5);
		Dialog quit = ShadowDialog.getLatestDialog();
		quit.findViewById(R.id.wf_cd_negative).performClick();
		assertFalse(main.isFinishing());
		key(main, KeyEvent.KEYCODE_BACK);
		Dialog quit2 = ShadowDialog.getLatestDialog();
		// The back key must open a new quit dialog rather than reshow the cancelled one. Only that
		// dialog's positive button finishes the main screen.
		assertTrue(quit2 != quit && quit2.isShowing());
		quit2.findViewById(R.id.wf_cd_positive).performClick();
		assertTrue(main.isFinishing());
	}
}
