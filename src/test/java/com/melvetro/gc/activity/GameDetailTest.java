package com.melvetro.gc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.game.gc.R;
import com.melvetro.gc.Launch;
import com.melvetro.gc.Wait;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.User;
import com.privaria.easyplay.service.EasyPlayService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GameDetailTest.RealTabHost.class, GameDetailTest.RealTabSpec.class })
public class GameDetailTest {

	/** Robolectric's own TabHost never starts a tab's activity; these let the framework's TabHost run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	static EasyPlayService eps() throws Exception {
		return EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
	}

	/** Opens a game's detail the way a list row does (GameDetail.goGameDetailto from a screen). */
	static WF_GameDetail_Activity open(int appId) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MultiDownloadService.StartMultiDownloadService(RuntimeEnvironment.getApplication());
		Launch.startServices();
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		new GameDetail(from).goGameDetailto(eps().getApplication(appId));
		Intent intent = shadowOf(from).getNextStartedActivity();
		Launch.host();
		return Robolectric.buildActivity(WF_GameDetail_Activity.class, intent).setup().get();
	}

	/** A tab's page; the host hands it its parent, as Android's attach does. */
	static Activity tab(WF_GameDetail_Activity d, int nameRes) {
		Activity page = d.getLocalActivityManager().getActivity(d.getString(nameRes));
		shadowOf(page).setParent(d);
		return page;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void introTabShowsTheGameAndTheDownloadButtonWalksItsStates() throws Exception {
		Activity t = tab(open(101), R.string.wf_gamedetail_abstruct);
		assertEquals("大小：45.2M", text(t, R.id.wf_detail_sizetv));
		assertEquals("版本：2.1.0", text(t, R.id.wf_detail_versiontv));
		assertEquals("更新：2024-04-12", text(t, R.id.wf_detail_datetv));
		assertEquals(3, ((Gallery) t.findViewById(R.id.wf_recommend_gallery)).getAdapter().getCount());

		Button start = (Button) t.findViewById(R.id.wf_detail_lbtnll);
		Button running = (Button) t.findViewById(R.id.wf_detail_lbtnrl);
		assertEquals("下载", start.getText().toString());
		start.performClick();
		assertEquals("暂停", running.getText().toString());
		running.performClick();
		assertEquals("继续", running.getText().toString());
		running.performClick();
		assertEquals("暂停", running.getText().toString());
		Wait.until(() -> start.isShown() && start.getText().toString().equals("安装"));
		start.performClick();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/101.apk"));
	}

	@Test
	public void aScreenshotOpensFullScreen() throws Exception {
		Activity t = tab(open(112), R.string.wf_gamedetail_abstruct);
		((Gallery) t.findViewById(R.id.wf_recommend_gallery)).performItemClick(null, 3, 3);
		Intent intent = shadowOf(t).getNextStartedActivity();
		String[] urls = intent.getStringArrayExtra("urlarray");
		assertEquals(4, urls.length);
		Activity full = Robolectric.buildActivity(WF_ImageDetail_Activity.class, intent).setup().get();
		Gallery pages = (Gallery) full.findViewById(R.id.wf_imagedetail_gallery);
		assertEquals(3, pages.getSelectedItemPosition());
		Wait.until(() -> {
			ImageView shown = (ImageView) pages.findViewWithTag(urls[3]);
			return shown != null && shown.getBackground() instanceof BitmapDrawable;
		});
	}

	@Test
	public void dingCountsOnce() throws Exception {
		int before = eps().getApplication(107).getDingNum();
		Activity t = tab(open(107), R.string.wf_gamedetail_abstruct);
		View ding = t.findViewById(R.id.wf_detail_ding_img);
		ding.performClick();
		assertEquals("" + (before + 1), text(t, R.id.wf_detail_ding_tv));
		Wait.until(() -> eps().getApplication(107).getDingNum() == before + 1);
		ding.performClick();
		assertEquals(t.getString(R.string.wf_detail_dinged), ShadowToast.getTextOfLatestToast());
		assertFalse(ding.isEnabled());
		assertEquals("" + (before + 1), text(t, R.id.wf_detail_ding_tv));
		assertEquals(before + 1, eps().getApplication(107).getDingNum().intValue());
	}

	@Test
	public void reviewGuideAndSavePagesOpenTheirPages() throws Exception {
		Application app = eps().getApplication(101);
		Activity t = tab(open(101), R.string.wf_gamedetail_abstruct);
		int[] buttons = { R.id.wf_gotopc, R.id.wf_gotogl, R.id.wf_gotocd };
		String[] urls = { app.getEvaluation(), app.getStrategy(), app.getArchive() };
		for (int i = 0; i < 3; i++) {
			t.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(t).getNextStartedActivity();
			Activity page = Robolectric.buildActivity(GameRelationActivity.class, intent).setup().get();
			assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		}
		// a game without such pages hides their buttons
		Activity other = tab(open(102), R.string.wf_gamedetail_abstruct);
		assertEquals(View.GONE, other.findViewById(R.id.wf_gotopc).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.wf_gotocd).getVisibility());
	}

	@Test
	public void commentsTabPostsAfterLoggingIn() throws Exception {
		UserPreferenceUtil.setBooleanPref(RuntimeEnvironment.getApplication(), "isonline", false);
		int before = eps().getAppComment(106).size();
		WF_GameDetail_Activity d = open(106);
		d.findViewById(R.id.wf_radio_button_update).performClick();
		Activity c = tab(d, R.string.wf_gamedetail_comments);
		ListView list = (ListView) c.findViewById(R.id.wf_gamedetail_tab2_listview);
		Wait.until(() -> list.getAdapter() != null && text(d, R.id.wf_radio_button_update).equals("(" + before + ")评论"));
		assertEquals(before, list.getAdapter().getCount());

		// an empty comment is refused
		Button send = (Button) c.findViewById(R.id.wf_gamedetail_tab2_sendbtn);
		send.performClick();
		assertEquals(c.getString(R.string.wf_commonts_blank), ShadowToast.getTextOfLatestToast());

		// offline: the post waits for the login
		((EditText) c.findViewById(R.id.wf_gamedetail_tab2_editext)).setText("好玩，推荐！");
		send.performClick();
		Intent login = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(before, eps().getAppComment(106).size());

		String name = "critic" + System.nanoTime() % 100000;
		User u = new User();
		u.setUserName(name);
		u.setUserPwd("secret1");
		eps().registerUser(u);
		Activity la = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) la.findViewById(R.id.wf_login_edtName)).setText(name);
		((EditText) la.findViewById(R.id.wf_login_edtPass)).setText("secret1");
		la.findViewById(R.id.wf_login_btnLogin).performClick();
		Wait.until(() -> la.isFinishing());
		assertEquals(20, shadowOf(la).getResultCode());
		shadowOf(d).receiveResult(login, 20, null);
		Wait.until(() -> text(d, R.id.wf_radio_button_update).equals("(" + (before + 1) + ")评论"));
		assertEquals(before + 1, list.getAdapter().getCount());
		assertEquals("好玩，推荐！", eps().getAppComment(106).get(0).getContent());
		assertEquals(name, eps().getAppComment(106).get(0).getUserName());
	}

	@Test
	public void newsTabListsTheGamesNews() throws Exception {
		int count = eps().getAppNews(101).size();
		WF_GameDetail_Activity d = open(101);
		d.findViewById(R.id.wf_radio_button_order).performClick();
		ListView list = (ListView) tab(d, R.string.wf_gamedetail_trends).findViewById(R.id.wf_gamedetailtab3_listview);
		Wait.until(() -> list.getAdapter() != null);
		assertTrue(count >= 2);
		assertEquals(count, list.getAdapter().getCount());
	}

	@Test
	public void aPaidGameOpensItsOwnDetailTab() throws Exception {
		Activity t = tab(open(103), R.string.wf_gamedetail_abstruct);
		assertTrue(t instanceof WF_GameDetail_Tab1_ForPayGameActivity);
		assertEquals("现价：3.0金币", text(t, R.id.wf_detail_newprice));
		assertEquals("原价：6.0金币", text(t, R.id.wf_detail_oldprice));
	}
}
