/*
 * Drives the main screen's tabs and the recommended pop-up under Robolectric and checks which
 * screen each tap opens. Each test starts the app through Launch.main(), picks a tab page, and
 * waits with until() for asynchronous loads. Started Intents are read through screen(), which
 * turns each into a class name plus the extras that select content, compared as one string.
 * Network loss is simulated by clearing the shadow ConnectivityManager's active network and later
 * restoring the saved NetworkInfo. Server failures are simulated by adding a method name to
 * EasyPlayBackend.failNext.
 */
package com.melvetro.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.gc.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvetro.gc.activity.GameColumeActivity;
import com.melvetro.gc.activity.WF_FamousSupplier_Activity;
import com.melvetro.gc.activity.WF_MainRecList_Activity;
import com.melvetro.gc.download.DownLoadBtnForList;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.AppPreferencesUtil;
import com.privaria.easyplay.server.EasyPlayBackend;

/** The pages of the main screen and the recommended pop-up, against the backend stand-in. */
@Config(qualifiers = "w360dp-h640dp")
public class BrowseTest extends Launch {

	/**
	 * Waits until the board from the layout address replaces the bundled one, then checks that
	 * view reuse hides unused slots, clicks every picture slot in every row but the last, and
	 * pulls to refresh twice, the second time with a failing getLayoutAddress.
	 */
	@Test
	public void adsBoardOpensEachTypeAndPullReloads() throws Exception {
		final Activity tab = page(Launch.main(), "A");
		final ListView lv = (ListView) tab.findViewById(R.id.ad_listview);
		// the bundled board first, then the one from the layout address (its 5th row: ad_9)
		until(() -> "http://203.0.113.10/res/ad_9.png"
				.equals(lv.getAdapter().getView(4, null, lv).findViewById(R.id.ad_1iv).getTag()));
		drain();
		// a row's view reused for the first row, which has one picture, shows that slot only
		View reused = lv.getAdapter().getView(0, lv.getAdapter().getView(1, null, lv), lv);
		// Row 0 has a single picture, so when row 1's view is passed as convertView, ad_2 must end
		// up GONE, proving the adapter resets slots it reuses.
		assertEquals(View.GONE, reused.findViewById(R.id.ad_2).getVisibility());
		List<String> opened = new ArrayList<String>();
		// Stops at getCount() - 1, skipping the last row. performClick() returns true only when a
		// click listener ran, so empty slots add nothing to opened.
		for (int row = 0; row < lv.getAdapter().getCount() - 1; row++) {
			View v = lv.getAdapter().getView(row, null, lv);
			for (int slot : new int[] { R.id.ad_1iv, R.id.ad_2iv, R.id.ad_3iv, R.id.ad_4iv }) {
				if (v.findViewById(slot).performClick()) {
					opened.add(screen());
				}
			}
		}
		// The order follows the rows from top to bottom and slots 1 to 4 within each row; each
		// entry is screen()'s class name plus its content extras.
		assertEquals(Arrays.asList("WF_ActivityPlace_Activity 1", "WF_GameDetail_Activity 103",
				"HotGameActivity 1 角色扮演", "GameColumeActivity 11 本周精选", "VendorGameListActivity 1 星河互娱",
				"TopGameListActivity -4 编辑推荐 1", "TopGameListActivity -2", "TopGameListActivity 0",
				"TopGameListActivity 1", "WF_FamousSupplier_Activity", "WF_News_Activity"), opened);

		// pulled down, the board loads the layout address again and caches it
		AppPreferencesUtil.setStringPref(tab, "ad_main", "");
		// ad_main was emptied just before, so the check below passes only if this pull writes the
		// newly loaded board, which mentions ad_11.png, back into the preference.
		pull(tab.findViewById(R.id.sreach_list));
		final TextView header = (TextView) tab.findViewById(R.id.wf_pd_header);
		// Right after the pull, the header must read the refreshing text, before until() lets the
		// load finish and turns it back to the pull text.
		assertEquals(tab.getString(R.string.wf_pd_refreshing), header.getText().toString());
		until(() -> header.getText().toString().equals(tab.getString(R.string.wf_pd_pull)));
		assertTrue(AppPreferencesUtil.getStringPref(tab, "ad_main", "").contains("ad_11.png"));

		// a pull that gets no layout address ends too
		EasyPlayBackend.failNext.add("getLayoutAddress");
		// getLayoutAddress fails once here, so this pull checks that the header still returns from
		// refreshing to the pull text when no address arrives.
		pull(tab.findViewById(R.id.sreach_list));
		assertEquals(tab.getString(R.string.wf_pd_refreshing), header.getText().toString());
		until(() -> header.getText().toString().equals(tab.getString(R.string.wf_pd_pull)));
	}

	/**
	 * On the hottest tab, clicks the banner and the three column buttons, opens a game from the
	 * list, then loads more pages while offline and again once back online.
	 */
	@Test
	public void hottestPageOpensBannerColumnsPagesAndDetail() throws Exception {
		MainActivity main = Launch.main();
		drain();
		main.findViewById(R.id.text2).performClick();
		Activity tab = page(main, "B");
		ListView lv = (ListView) tab.findViewById(R.id.listView);
		// banner header, a page of 10, the "more" footer
		filled(lv, 12);
		tab.findViewById(R.id.tab2adiv).performClick();
		assertEquals("WF_ActivityPlace_Activity 1", screen());
		tab.findViewById(R.id.tab2play1).performClick();
		assertEquals("GameColumeActivity 11 本周精选", screen());
		tab.findViewById(R.id.tab2play2).performClick();
		assertEquals("GameColumeActivity 12 经典怀旧", screen());
		tab.findViewById(R.id.tab2play3).performClick();
		assertEquals("GameColumeActivity 13 单机必玩", screen());
		// Position 1 is the first game, because position 0 is the banner header.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertEquals("WF_GameDetail_Activity 105", screen());
		// offline, the end of the list loads nothing; once online again it loads the next page
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the current network info so it can be restored after the offline step.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		scrollToEnd(lv);
		// While offline, reaching the end of the list shows the retry toast.
		assertEquals(app.getString(R.string.wf_query_retry), toast());
		shadowOf(cm).setActiveNetworkInfo(net);
		// the second page holds the last 2 games: the footer goes and the user is told
		scrollToEnd(lv);
		// 13 = 1 header + 10 + 2 games, with the footer gone once the last page has arrived.
		filled(lv, 13);
		assertEquals("没有更多游戏了", toast());
	}

	/**
	 * Cuts the seed to its first shutter entry and fails the first getHotestApps call, then checks
	 * that the refresh button reloads the list with a single header view.
	 */
	@Test
	public void hottestPageWithOneBannerRefreshesItsFailedList() throws Exception {
		// seed is a private static field read by reflection, so changes to its shutter array stay
		// in place for every later test in the same run until they are undone.
		JsonArray shutter = ((JsonObject) ReflectionHelpers.getStaticField(EasyPlayBackend.class, "seed")).getAsJsonArray("shutter");
		// The deep copy keeps the full list so the finally block can rebuild it.
		JsonArray all = shutter.deepCopy();
		// the server has the big banner only, and the first list load fails
		while (shutter.size() > 1) {
			// Removing index 1 over and over keeps element 0 and drops all the rest.
			shutter.remove(1);
		}
		try {
			MainActivity main = Launch.main();
			EasyPlayBackend.failNext.add("getHotestApps");
			main.findViewById(R.id.text2).performClick();
			Activity tab = page(main, "B");
			View refresh = tab.findViewById(R.id.refresh);
			until(() -> refresh.getVisibility() == View.VISIBLE);
			refresh.performClick();
			// one banner header, a page of 10, the "more" footer
			ListView lv = (ListView) tab.findViewById(R.id.listView);
			filled(lv, 12);
			assertEquals(1, lv.getHeaderViewsCount());
		} finally {
			// Drops the kept entry, then adds back every entry from the copy, restoring the
			// original order and count.
			shutter.remove(0);
			shutter.addAll(all);
		}
	}

	/**
	 * The newest tab is opened offline and shows its refresh button; once the network is back,
	 * refresh loads the list, the first row opens game 112, and scrolling to the end loads the
	 * last page.
	 */
	@Test
	public void latestPageRetriesListsPagesAndOpensDetail() throws Exception {
		MainActivity main = Launch.main();
		drain();
		// offline at first: the page shows its refresh button, which loads once online again
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.text3).performClick();
		Activity tab = page(main, "C");
		View refresh = tab.findViewById(R.id.refresh);
		until(() -> refresh.getVisibility() == View.VISIBLE);
		shadowOf(cm).setActiveNetworkInfo(net);
		refresh.performClick();
		ListView lv = (ListView) tab.findViewById(R.id.listView);
		// 11 = 10 games plus the "more" footer; this list has no banner header, so position 0 is
		// already a game.
		filled(lv, 11);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("WF_GameDetail_Activity 112", screen());
		scrollToEnd(lv);
		filled(lv, 12);
		assertEquals("没有更多游戏了", toast());
	}

	/**
	 * Taps in the category grid and the topic list each open a GameColumeActivity, a topic tap
	 * raises its shown read count by one, and the topic page's two buttons open the Disney topic
	 * list and the vendor list.
	 */
	@Test
	public void categoriesAndTopicsOpenTheirColumns() throws Exception {
		MainActivity main = Launch.main();
		drain();
		main.findViewById(R.id.text5).performClick();
		final GridView grid = (GridView) page(main, "E").findViewById(R.id.listView);
		until(() -> grid.getChildCount() == 5);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// peekNextStartedActivity leaves the Intent queued, so screen() below can still consume it
		// while this copy builds the column activity.
		Intent category = shadowOf(app).peekNextStartedActivity();
		assertEquals("GameColumeActivity 1 角色扮演 1", screen());
		// the category's column lists its 3 games
		Activity column = Robolectric.buildActivity(GameColumeActivity.class, category).setup().get();
		filled((ListView) column.findViewById(R.id.wf_list), 3);

		main.findViewById(R.id.text6).performClick();
		Activity tab = page(main, "F");
		ListView lv = (ListView) tab.findViewById(R.id.listView);
		filled(lv, 4);
		TextView read = (TextView) lv.getChildAt(1).findViewById(R.id.wf_item_count);
		// Strips every non-digit from the count text, so a label showing 37 gives 37 and the check
		// below expects 38.
		int before = Integer.parseInt(read.getText().toString().replaceAll("\\D", ""));
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		assertEquals("GameColumeActivity 11 本周精选", screen());
		// Builds the expected label with the same wf_item_count1 format string, filled with before
		// + 1.
		until(() -> read.getText().toString().equals(String.format(tab.getString(R.string.wf_item_count1), before + 1)));

		tab.findViewById(R.id.tab2play2).performClick();
		assertEquals("TopGameListActivity -4 迪士尼专区 1", screen());
		tab.findViewById(R.id.tab2play1).performClick();
		ListView sl = (ListView) open(WF_FamousSupplier_Activity.class).findViewById(R.id.wf_vendor_list);
		filled(sl, 3);
		sl.performItemClick(sl.getChildAt(0), 0, 0);
		assertEquals("VendorGameListActivity 1 星河互娱", screen());
	}

	/**
	 * The button label counts the games left to download; download-all skips the one already
	 * finished, and a fresh pop-up is then closed with the second button.
	 */
	@Test
	public void recommendPopupDownloadsTheRestOrCloses() throws Exception {
		Launch.main();
		// the first start opens the pop-up by itself
		Intent pop = next(WF_MainRecList_Activity.class);
		ActivityController<WF_MainRecList_Activity> c = Robolectric.buildActivity(WF_MainRecList_Activity.class, pop).setup();
		Button all = (Button) c.get().findViewById(R.id.button1);
		until(() -> all.getText().toString().equals("全部下载(6)"));
		// the first game is downloaded from its row beforehand
		ListView lv = (ListView) c.get().findViewById(R.id.listView1);
		((DownLoadBtnForList) lv.getChildAt(0).findViewById(R.id.wf_item_download_btn)).getDownLoadBtn().performClick();
		until(() -> MultiDownloadService.getDownloadInfoByName("105.apk") != null
				&& MultiDownloadService.getDownloadInfoByName("105.apk").state == 4);
		// Pausing and resuming makes the pop-up recount: 6 games minus the downloaded 105 gives 5.
		c.pause().resume();
		until(() -> all.getText().toString().equals("全部下载(5)"));
		all.performClick();
		// The pop-up finishes as soon as download-all is tapped; the queuing continues on a worker
		// afterwards, hence the waits below.
		assertTrue(c.get().isFinishing());
		// the other five are queued (by a worker, the row's game first), the downloaded one is not queued again
		for (String id : new String[] { "107", "102", "101", "106", "111" }) {
			until(() -> MultiDownloadService.getDownloadInfoByName(id + ".apk") != null);
		}
		// six records once the worker is through (it moves an entry while it queues it)
		until(() -> {
			int records = 0;
			// Sums the records over states 1 to 6 rather than a single state because an entry can
			// be between states while the worker moves it; 5 queued plus 105 makes 6.
			for (int state = 1; state <= 6; state++) {
				records += MultiDownloadService.getDownloadInfoByState(state).size();
			}
			return records == 6;
		});

		// A second pop-up built from the same Intent checks that button2 simply finishes it.
		WF_MainRecList_Activity again = Robolectric.buildActivity(WF_MainRecList_Activity.class, pop).setup().get();
		again.findViewById(R.id.button2).performClick();
		assertTrue(again.isFinishing());
	}

	/** The next screen the app starts: its class and the extras that pick its content. */
	private String screen() throws Exception {
		// Waits until some activity has been started; getNextStartedActivity then removes it, so
		// the next call sees the one after it.
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent i = shadowOf(app).getNextStartedActivity();
		// Keeps only the simple class name, because the greedy .*\. removes everything up to the
		// last dot.
		String s = i.getComponent().getClassName().replaceAll(".*\\.", "");
		for (String key : new String[] { "activity_id", "appID", "GameTypeId", "GameId", "GameType", "GameTitle", "pagetype", "diyid" }) {
			// Extras are appended in this key order. GameTitle is added only when GameType is -4,
			// and since getIntExtra defaults to 0, an Intent with no GameType also leaves the
			// title out.
			if (i.hasExtra(key) && !(key.equals("GameTitle") && i.getIntExtra("GameType", 0) != -4)) {
				s += " " + i.getExtras().get(key);
			}
		}
		return s;
	}
}
