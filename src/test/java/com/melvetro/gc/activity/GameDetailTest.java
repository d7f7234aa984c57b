/*
 * Robolectric tests for a game's detail screen and its tabs: the intro tab with its download
 * button states, full-screen screenshots, the one-time ding, links to review, guide and save
 * pages, comments posted after a login, the news tab, the paid-game tab and the task dialog. Most
 * tests open the detail screen for a game id with detail() and take the tab shown inside it with
 * page(). Expected values are read from the backend through eps() where possible, so the checks
 * follow its data rather than fixed counts.
 */
package com.melvetro.gc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.game.gc.R;
import com.melvetro.gc.Launch;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.utils.task.TaskManager;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.User;
import com.privaria.easyplay.server.EasyPlayBackend;

public class GameDetailTest extends Launch {

	@Test
	public void introTabShowsTheGameAndTheDownloadButtonWalksItsStates() throws Exception {
		Activity t = page(detail(101));
		assertEquals("大小：45.2M", text(t, R.id.wf_detail_sizetv));
		assertEquals("版本：2.1.0", text(t, R.id.wf_detail_versiontv));
		assertEquals("更新：2024-04-12", text(t, R.id.wf_detail_datetv));
		assertEquals(3, ((Gallery) t.findViewById(R.id.wf_recommend_gallery)).getAdapter().getCount());

		// The left button starts a download and the right button pauses and resumes it; the left
		// one returns only when the file is complete.
		Button start = (Button) t.findViewById(R.id.wf_detail_lbtnll);
		Button running = (Button) t.findViewById(R.id.wf_detail_lbtnrl);
		assertEquals("下载", start.getText().toString());
		start.performClick();
		assertEquals("暂停", running.getText().toString());
		running.performClick();
		assertEquals("继续", running.getText().toString());
		running.performClick();
		assertEquals("暂停", running.getText().toString());
		// Both conditions are needed because the install label only counts once the left button is
		// shown again.
		until(() -> start.isShown() && start.getText().toString().equals("安装"));
		start.performClick();
		// The installer is started from the application context, so it is read from the
		// application's shadow rather than the activity's.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/101.apk"));
	}

	@Test
	public void aScreenshotOpensFullScreen() throws Exception {
		Activity t = page(detail(112));
		((Gallery) t.findViewById(R.id.wf_recommend_gallery)).performItemClick(null, 3, 3);
		Intent intent = next(WF_ImageDetail_Activity.class);
		String[] urls = intent.getStringArrayExtra("urlarray");
		assertEquals(4, urls.length);
		Activity full = Robolectric.buildActivity(WF_ImageDetail_Activity.class, intent).setup().get();
		Gallery pages = (Gallery) full.findViewById(R.id.wf_imagedetail_gallery);
		assertEquals(3, pages.getSelectedItemPosition());
		// The image view is found by its URL tag; a BitmapDrawable background shows the picture
		// was loaded and set.
		until(() -> {
			ImageView shown = (ImageView) pages.findViewWithTag(urls[3]);
			return shown != null && shown.getBackground() instanceof BitmapDrawable;
		});
	}

	@Test
	public void dingCountsOnce() throws Exception {
		// Reading the count from the backend first lets the test expect before + 1, so with 5
		// dings the label must read "6".
		int before = eps().getApplication(107).getDingNum();
		Activity t = page(detail(107));
		View ding = t.findViewById(R.id.wf_detail_ding_img);
		// The label changes at once on the click, while the backend count only catches up later,
		// hence the wait.
		ding.performClick();
		assertEquals("" + (before + 1), text(t, R.id.wf_detail_ding_tv));
		until(() -> eps().getApplication(107).getDingNum() == before + 1);
		// A second ding only gives the already-dinged toast and disables the button; neither the
		// label nor the backend count moves.
		ding.performClick();
		assertEquals(t.getString(R.string.wf_detail_dinged), toast());
		assertFalse(ding.isEnabled());
		assertEquals("" + (before + 1), text(t, R.id.wf_detail_ding_tv));
		assertEquals(before + 1, eps().getApplication(107).getDingNum().intValue());
	}

	@Test
	public void reviewGuideAndSavePagesOpenTheirPages() throws Exception {
		Application game = eps().getApplication(101);
		Activity t = page(detail(101));
		int[] buttons = { R.id.wf_gotopc, R.id.wf_gotogl, R.id.wf_gotocd };
		// The three buttons map in order to the game's evaluation, strategy and archive URLs, each
		// loaded into the web view of the page it opens.
		String[] urls = { game.getEvaluation(), game.getStrategy(), game.getArchive() };
		for (int i = 0; i < 3; i++) {
			t.findViewById(buttons[i]).performClick();
			Activity web = open(GameRelationActivity.class);
			assertEquals(urls[i], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		}
		// a game without such pages hides their buttons
		Activity other = page(detail(102));
		assertEquals(View.GONE, other.findViewById(R.id.wf_gotopc).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.wf_gotocd).getVisibility());
	}

	@Test
	public void commentsTabPostsAfterLoggingIn() throws Exception {
		UserPreferenceUtil.setBooleanPref(app, "isonline", false);
		int before = eps().getAppComment(106).size();
		Activity d = detail(106);
		d.findViewById(R.id.wf_radio_button_update).performClick();
		Activity c = page(d);
		ListView list = (ListView) c.findViewById(R.id.wf_gamedetail_tab2_listview);
		// The tab label carries the comment count in parentheses, so matching it shows the list
		// finished loading.
		until(() -> list.getAdapter() != null && text(d, R.id.wf_radio_button_update).equals("(" + before + ")评论"));
		assertEquals(before, list.getAdapter().getCount());

		// an empty comment is refused
		Button send = (Button) c.findViewById(R.id.wf_gamedetail_tab2_sendbtn);
		send.performClick();
		assertEquals(c.getString(R.string.wf_commonts_blank), toast());

		// offline: the post waits for the login
		type(c, R.id.wf_gamedetail_tab2_editext, "好玩，推荐！");
		send.performClick();
		// The login is started from the detail activity, not from its tab, which is why the result
		// is fed back to d.
		Intent login = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(before, eps().getAppComment(106).size());

		// Taking the time modulo 100000 gives a name unlikely to exist already, so the
		// registration succeeds.
		String name = "critic" + System.nanoTime() % 100000;
		User u = new User();
		u.setUserName(name);
		u.setUserPwd("secret1");
		eps().registerUser(u);
		// The login screen ends with result code 20, and that same code passed to the detail
		// screen sends the waiting comment.
		assertEquals(20, shadowOf(loginScreen(login, name, "secret1")).getResultCode());
		shadowOf(d).receiveResult(login, 20, null);
		until(() -> text(d, R.id.wf_radio_button_update).equals("(" + (before + 1) + ")评论"));
		assertEquals(before + 1, list.getAdapter().getCount());
		// The new comment comes first in the backend's list, and its author is the user who just
		// logged in.
		assertEquals("好玩，推荐！", eps().getAppComment(106).get(0).getContent());
		assertEquals(name, eps().getAppComment(106).get(0).getUserName());
	}

	@Test
	public void aCommentPostedAfterTheListFailedToLoadIsShown() throws Exception {
		newUser();
		EasyPlayBackend.failing = "getAppComment";
		Activity d = detail(104);
		d.findViewById(R.id.wf_radio_button_update).performClick();
		Activity c = page(d);
		// the failed load ends the wait
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		EasyPlayBackend.failing = null;
		type(c, R.id.wf_gamedetail_tab2_editext, "还不错");
		c.findViewById(R.id.wf_gamedetail_tab2_sendbtn).performClick();
		ListView list = (ListView) c.findViewById(R.id.wf_gamedetail_tab2_listview);
		// The list must hold exactly the one posted comment, even though it never loaded from the
		// backend.
		filled(list, 1);
		assertEquals("还不错", text(list.getAdapter().getView(0, null, list), R.id.usercomment_content));
	}

	@Test
	public void newsTabListsTheGamesNews() throws Exception {
		int count = eps().getAppNews(101).size();
		WF_GameDetail_Activity d = detail(101);
		d.findViewById(R.id.wf_radio_button_order).performClick();
		ListView list = (ListView) page(d).findViewById(R.id.wf_gamedetailtab3_listview);
		until(() -> list.getAdapter() != null);
		// At least two news items are required so the count check means more than an empty or
		// single row.
		assertTrue(count >= 2);
		assertEquals(count, list.getAdapter().getCount());
	}

	@Test
	public void aPaidGameOpensItsOwnDetailTab() throws Exception {
		Activity t = page(detail(103));
		// Game 103 is a paid game, so the detail screen opens a different tab activity that shows
		// the current and original price.
		assertTrue(t instanceof WF_GameDetail_Tab1_ForPayGameActivity);
		assertEquals("现价：3.0金币", text(t, R.id.wf_detail_newprice));
		assertEquals("原价：6.0金币", text(t, R.id.wf_detail_oldprice));
	}

	@Test
	public void taskButtonShowsTheOtherKindOnceOneKindIsDone() throws Exception {
		newUser();
		// The task list is fetched through the test's handler; code 3 arriving in codes means the
		// tasks are ready.
		TaskManager.getInstance(app).getTaskList(handler);
		until(() -> codes.contains(3));
		// the download ends the game's only new-user task (and its daily download task)
		Activity t = page(detail(106));
		t.findViewById(R.id.wf_detail_lbtnll).performClick();
		// toast() may give null before any toast, which String.valueOf turns into text so the
		// check does not throw.
		until(() -> String.valueOf(toast()).contains("完成新手任务<下载疯狂射手>"));
		t.findViewById(R.id.wf_gotorw).performClick();
		String tasks = text(ShadowDialog.getLatestDialog(), R.id.wf_cd_message);
		assertTrue(tasks, tasks.startsWith("每日任务\n") && tasks.contains("评论疯狂射手，奖励10金币"));
		// Once the new-user task is done the dialog lists only daily tasks, and the download task
		// is gone from them too.
		assertFalse(tasks.contains("下载疯狂射手"));
	}
}
