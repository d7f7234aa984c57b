package com.melvetro.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.gc.R;
import com.melvetro.gc.activity.GameColumeActivity;
import com.melvetro.gc.activity.WF_FamousSupplier_Activity;
import com.melvetro.gc.activity.WF_MainRecList_Activity;
import com.melvetro.gc.download.DownLoadBtnForList;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.AppPreferencesUtil;

/** The pages of the main screen and the recommended pop-up, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BrowseTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void adsBoardOpensEachTypeAndPullReloads() throws Exception {
		final Activity tab = Launch.main().manager.getActivity("A");
		final ListView lv = (ListView) tab.findViewById(R.id.ad_listview);
		// the bundled board first, then the one from the layout address (its 5th row: ad_9)
		Wait.until(() -> "http://203.0.113.10/res/ad_9.png"
				.equals(lv.getAdapter().getView(4, null, lv).findViewById(R.id.ad_1iv).getTag()));
		drain();
		List<String> opened = new ArrayList<String>();
		for (int row = 0; row < lv.getAdapter().getCount() - 1; row++) {
			View v = lv.getAdapter().getView(row, null, lv);
			for (int slot : new int[] { R.id.ad_1iv, R.id.ad_2iv, R.id.ad_3iv, R.id.ad_4iv }) {
				if (v.findViewById(slot).performClick()) {
					opened.add(next());
				}
			}
		}
		assertEquals(Arrays.asList("WF_ActivityPlace_Activity 1", "WF_GameDetail_Activity 103",
				"HotGameActivity 1 角色扮演", "GameColumeActivity 11 本周精选", "VendorGameListActivity 1 星河互娱",
				"TopGameListActivity -4 编辑推荐 1", "TopGameListActivity -2", "TopGameListActivity 0",
				"TopGameListActivity 1", "WF_FamousSupplier_Activity", "WF_News_Activity"), opened);

		// pulled down, the board loads the layout address again and caches it
		AppPreferencesUtil.setStringPref(tab, "ad_main", "");
		View pull = tab.findViewById(R.id.sreach_list);
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { 20, 60, 400, 400 };
		for (int i = 0; i < 4; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0));
		}
		final TextView header = (TextView) tab.findViewById(R.id.wf_pd_header);
		assertEquals(tab.getString(R.string.wf_pd_refreshing), header.getText().toString());
		Wait.until(() -> header.getText().toString().equals(tab.getString(R.string.wf_pd_pull)));
		assertTrue(AppPreferencesUtil.getStringPref(tab, "ad_main", "").contains("ad_11.png"));
	}

	@Test
	public void hottestPageOpensBannerColumnsPagesAndDetail() throws Exception {
		MainActivity main = Launch.main();
		drain();
		main.findViewById(R.id.text2).performClick();
		Activity tab = main.manager.getActivity("B");
		ListView lv = (ListView) tab.findViewById(R.id.listView);
		// banner header, a page of 10, the "more" footer
		waitCount(lv, 12);
		tab.findViewById(R.id.tab2adiv).performClick();
		assertEquals("WF_ActivityPlace_Activity 1", next());
		tab.findViewById(R.id.tab2play1).performClick();
		assertEquals("GameColumeActivity 11 本周精选", next());
		tab.findViewById(R.id.tab2play2).performClick();
		assertEquals("GameColumeActivity 12 经典怀旧", next());
		tab.findViewById(R.id.tab2play3).performClick();
		assertEquals("GameColumeActivity 13 单机必玩", next());
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertEquals("WF_GameDetail_Activity 105", next());
		// the second page holds the last 2 games: the footer goes and the user is told
		scrollToEnd(lv);
		waitCount(lv, 13);
		assertEquals("没有更多游戏了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void latestPageRetriesListsPagesAndOpensDetail() throws Exception {
		MainActivity main = Launch.main();
		drain();
		// offline at first: the page shows its refresh button, which loads once online again
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.text3).performClick();
		Activity tab = main.manager.getActivity("C");
		View refresh = tab.findViewById(R.id.refresh);
		Wait.until(() -> refresh.getVisibility() == View.VISIBLE);
		shadowOf(cm).setActiveNetworkInfo(net);
		refresh.performClick();
		ListView lv = (ListView) tab.findViewById(R.id.listView);
		waitCount(lv, 11);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("WF_GameDetail_Activity 112", next());
		scrollToEnd(lv);
		waitCount(lv, 12);
		assertEquals("没有更多游戏了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoriesAndTopicsOpenTheirColumns() throws Exception {
		MainActivity main = Launch.main();
		drain();
		main.findViewById(R.id.text5).performClick();
		final GridView grid = (GridView) main.manager.getActivity("E").findViewById(R.id.listView);
		Wait.until(() -> grid.getChildCount() == 5);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent category = shadowOf(app).peekNextStartedActivity();
		assertEquals("GameColumeActivity 1 角色扮演 1", next());
		// the category's column lists its 3 games
		Activity column = Robolectric.buildActivity(GameColumeActivity.class, category).setup().get();
		waitCount((ListView) column.findViewById(R.id.wf_list), 3);

		main.findViewById(R.id.text6).performClick();
		Activity tab = main.manager.getActivity("F");
		ListView lv = (ListView) tab.findViewById(R.id.listView);
		waitCount(lv, 4);
		TextView read = (TextView) lv.getChildAt(1).findViewById(R.id.wf_item_count);
		int before = Integer.parseInt(read.getText().toString().replaceAll("\\D", ""));
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		assertEquals("GameColumeActivity 11 本周精选", next());
		Wait.until(() -> read.getText().toString().equals(String.format(tab.getString(R.string.wf_item_count1), before + 1)));

		tab.findViewById(R.id.tab2play2).performClick();
		assertEquals("TopGameListActivity -4 迪士尼专区 1", next());
		tab.findViewById(R.id.tab2play1).performClick();
		Intent famous = shadowOf(app).getNextStartedActivity();
		Activity suppliers = Robolectric.buildActivity(WF_FamousSupplier_Activity.class, famous).setup().get();
		ListView sl = (ListView) suppliers.findViewById(R.id.wf_vendor_list);
		waitCount(sl, 3);
		sl.performItemClick(sl.getChildAt(0), 0, 0);
		assertEquals("VendorGameListActivity 1 星河互娱", next());
	}

	@Test
	public void recommendPopupDownloadsTheRestOrCloses() throws Exception {
		Launch.main();
		// the first start opens the pop-up by itself
		Intent pop = shadowOf(app).getNextStartedActivity();
		assertEquals(WF_MainRecList_Activity.class.getName(), pop.getComponent().getClassName());
		ActivityController<WF_MainRecList_Activity> c = Robolectric.buildActivity(WF_MainRecList_Activity.class, pop).setup();
		Button all = (Button) c.get().findViewById(R.id.button1);
		Wait.until(() -> all.getText().toString().equals("全部下载(6)"));
		// the first game is downloaded from its row beforehand
		ListView lv = (ListView) c.get().findViewById(R.id.listView1);
		((DownLoadBtnForList) lv.getChildAt(0).findViewById(R.id.wf_item_download_btn)).getDownLoadBtn().performClick();
		Wait.until(() -> MultiDownloadService.getDownloadInfoByName("105.apk") != null
				&& MultiDownloadService.getDownloadInfoByName("105.apk").state == 4);
		c.pause().resume();
		Wait.until(() -> all.getText().toString().equals("全部下载(5)"));
		all.performClick();
		assertTrue(c.get().isFinishing());
		Wait.until(() -> MultiDownloadService.getDownloadInfoByName("107.apk") != null);
		// the other five are queued, the downloaded one is not queued again
		int records = 0;
		for (int state = 1; state <= 6; state++) {
			records += MultiDownloadService.getDownloadInfoByState(state).size();
		}
		assertEquals(6, records);
		for (String id : new String[] { "102", "101", "106", "111" }) {
			assertTrue(id, MultiDownloadService.getDownloadInfoByName(id + ".apk") != null);
		}

		WF_MainRecList_Activity again = Robolectric.buildActivity(WF_MainRecList_Activity.class, pop).setup().get();
		again.findViewById(R.id.button2).performClick();
		assertTrue(again.isFinishing());
	}

	/** The next screen the app starts: its class and the extras that pick its content. */
	private String next() throws Exception {
		Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent i = shadowOf(app).getNextStartedActivity();
		String s = i.getComponent().getClassName().replaceAll(".*\\.", "");
		for (String key : new String[] { "activity_id", "appID", "GameTypeId", "GameId", "GameType", "GameTitle", "pagetype", "diyid" }) {
			if (i.hasExtra(key) && !(key.equals("GameTitle") && i.getIntExtra("GameType", 0) != -4)) {
				s += " " + i.getExtras().get(key);
			}
		}
		return s;
	}

	private void drain() {
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	public static void waitCount(final ListView lv, final int n) throws Exception {
		Wait.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
	}

	/** Swipes the list at its last row, as a user's fling to the end does. */
	public static void scrollToEnd(ListView lv) throws Exception {
		lv.setSelection(lv.getCount() - 1);
		Wait.until(() -> true);
		long t = SystemClock.uptimeMillis();
		int x = lv.getWidth() / 2;
		int y = lv.getHeight() / 2;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 150, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y - 150, 0));
	}
}
