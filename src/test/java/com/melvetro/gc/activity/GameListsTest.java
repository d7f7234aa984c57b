/*
 * Robolectric tests for the game list screens: the three-tab rankings, the latest-games and top
 * lists chosen by a numeric GameType, supplier and column lists, and recovery after offline or
 * failed page loads. Rows are read with names(), which waits until the adapter holds enough rows
 * beyond its footer and returns their game names. Network loss is simulated through the
 * ConnectivityManager shadow, and backend failures through EasyPlayBackend.failing for every call
 * or failNext for one call. swipe() fakes a real upward drag so the lists load their next page as
 * they would for a user.
 */
package com.melvetro.gc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.game.gc.R;
import com.google.gson.JsonObject;
import com.melvetro.gc.Launch;
import com.privaria.easyplay.server.EasyPlayBackend;

/** The game lists that the pages, ads and notices open, against the backend stand-in. */
@Config(qualifiers = "w360dp-h640dp")
public class GameListsTest extends Launch {

	@Test
	public void hotGameShowsThreeRankings() throws Exception {
		Intent in = new Intent(app, HotGameActivity.class).putExtra("GameType", "角色扮演").putExtra("GameTypeId", 1);
		HotGameActivity hot = Robolectric.buildActivity(HotGameActivity.class, in).setup().get();
		assertEquals("角色扮演排行", text(hot, R.id.title));
		// Each entry gives the tab tag followed by the three names expected in that tab's order.
		String[][] ranks = { { "GAME_COMMEND", "仙剑奇缘", "魔塔传说", "天空之城" },
				{ "GAME_UPDATE", "天空之城", "仙剑奇缘", "魔塔传说" }, { "GAME_PAIHANG", "仙剑奇缘", "魔塔传说", "天空之城" } };
		int[] radios = { R.id.wf_radio_button_commend, R.id.wf_radio_button_update, R.id.wf_radio_button_order };
		for (int i = 0; i < 3; i++) {
			hot.findViewById(radios[i]).performClick();
			assertEquals(ranks[i][0], hot.getTabHost().getCurrentTabTag());
			assertEquals(Arrays.asList(ranks[i]).subList(1, 4), names(page(hot), R.id.listView, 3));
		}
	}

	@Test
	public void listsLoadOnAfterAFailedPage() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be restored after each offline step.
		NetworkInfo net = cm.getActiveNetworkInfo();
		// a ranking opened and scrolled offline, then scrolled online with a failing server
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent in = new Intent(app, RankCommendGameActivity.class).putExtra("GameType", "角色扮演").putExtra("GameTypeId", 1);
		Activity rank = Robolectric.buildActivity(RankCommendGameActivity.class, in).setup().get();
		ListView rl = (ListView) rank.findViewById(R.id.listView);
		swipe(rl);
		shadowOf(cm).setActiveNetworkInfo(net);
		// failNext fails only the next call of that name, so the swipe after the retry text loads
		// normally.
		EasyPlayBackend.failNext.add("getTopListDIYListById");
		swipe(rl);
		// The loading text turning into the retry message shows the failed page was reported
		// rather than left loading.
		until(() -> text(rank, R.id.wf_loading_tv).equals(app.getString(R.string.wf_query_retry)));
		swipe(rl);
		assertEquals(Arrays.asList("仙剑奇缘", "魔塔传说", "天空之城"), names(rank, R.id.listView, 3));

		// the latest games opened offline end their loading, and load when scrolled online
		shadowOf(cm).setActiveNetworkInfo(null);
		in = new Intent(app, TopGameListActivity.class).putExtra("GameType", 0).putExtra("GameTitle", "list");
		Activity top = Robolectric.buildActivity(TopGameListActivity.class, in).setup().get();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		ListView tl = (ListView) top.findViewById(R.id.wf_vendor_list);
		swipe(tl);
		shadowOf(cm).setActiveNetworkInfo(net);
		swipe(tl);
		// After one offline swipe and one online swipe, the latest list must still fill its first
		// page of ten rows.
		assertEquals(10, names(top, R.id.wf_vendor_list, 10).size());
	}

	@Test
	public void topListForEachType() throws Exception {
		// GameType as the ads, notices and the topics page pass it: first game, rows
		Object[][] cases = { { 0, "天空之城", 10 }, { 1, "欢乐斗地主", 10 }, { -1, "仙剑奇缘", 3 },
				{ -2, "极速狂飙", 2 }, { -3, "三国战纪", 2 }, { -4, "疯狂射手", 4 } };
		for (Object[] c : cases) {
			Intent in = new Intent(app, TopGameListActivity.class).putExtra("GameType", (Integer) c[0])
					.putExtra("GameTitle", "list").putExtra("diyid", 1);
			Activity a = Robolectric.buildActivity(TopGameListActivity.class, in).setup().get();
			List<String> rows = names(a, R.id.wf_vendor_list, (Integer) c[2]);
			assertEquals(c[1], rows.get(0));
			assertEquals(c[2], rows.size());
		}
	}

	@Test
	public void supplierAndColumnListsOpenTheDetail() throws Exception {
		Intent in = new Intent(app, VendorGameListActivity.class).putExtra("GameId", 1).putExtra("GameType", "星河互娱");
		Activity vendor = Robolectric.buildActivity(VendorGameListActivity.class, in).setup().get();
		assertEquals(Arrays.asList("仙剑奇缘", "三国战纪", "魔塔传说", "天空之城"), names(vendor, R.id.wf_vendor_list, 4));
		assertEquals("专注角色扮演与动作游戏的研发商。", text(vendor, R.id.wf_mainnext_content));
		// a supplier's big icon named without an extension
		JsonObject supplier = ((List<JsonObject>) ReflectionHelpers.getStaticField(EasyPlayBackend.class, "suppliers")).get(0);
		supplier.addProperty("bigIcon", "supplier_1");
		try {
			vendor = Robolectric.buildActivity(VendorGameListActivity.class, in).setup().get();
			names(vendor, R.id.wf_vendor_list, 4);
			assertEquals("专注角色扮演与动作游戏的研发商。", text(vendor, R.id.wf_mainnext_content));
		} finally {
			// The extension is restored in finally so later tests see the original icon name even
			// if the checks fail.
			supplier.addProperty("bigIcon", "supplier_1.png");
		}

		in = new Intent(app, GameColumeActivity.class).putExtra("GameId", 11).putExtra("GameType", "本周精选");
		// a column whose fetch is lost ends its loading
		EasyPlayBackend.failing = "getRecommend";
		Robolectric.buildActivity(GameColumeActivity.class, in).setup();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		EasyPlayBackend.failing = null;
		Activity column = Robolectric.buildActivity(GameColumeActivity.class, in).setup().get();
		assertEquals(Arrays.asList("仙剑奇缘", "极速狂飙", "疯狂射手", "天空之城", "三国战纪"), names(column, R.id.wf_list, 5));
		assertEquals("编辑每周挑选的好玩游戏。", text(column, R.id.wf_mainnext_content));
		final ListView lv = (ListView) column.findViewById(R.id.wf_list);
		// The first row must open the detail screen with the game id as a long extra, 101 here.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals(101, next(WF_GameDetail_Activity.class).getLongExtra("appID", 0));
	}

	/** Swipes up on the list's last row, as a user does at a list that shows its footer only. */
	private static void swipe(ListView lv) throws Exception {
		// The list needs at least one child on screen, or the row is null and reading its position
		// throws.
		View row = lv.getChildAt(lv.getChildCount() - 1);
		long t = SystemClock.uptimeMillis();
		int x = lv.getWidth() / 2;
		int y = row.getTop() + row.getHeight() / 2;
		// The drag starts in the middle of the last row and moves 150 pixels up within 40 ms,
		// ending with the finger lifted.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 150, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y - 150, 0));
		until(() -> true);
	}

	/** Waits for the list's rows (without header or footer) and gives their game names. */
	static List<String> names(Activity a, int list, final int n) throws Exception {
		final ListView lv = (ListView) a.findViewById(list);
		// Footer views are left out of the count, so n counts game rows only; more rows than n may
		// come back.
		until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() >= n);
		List<String> r = new ArrayList<String>();
		// Rows are read from index 0, so the lists given here must have no header, and every item
		// must be an Application.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			r.add(((com.privaria.easyplay.bean.v1_9_3.Application) lv.getAdapter().getItem(i)).getAppName());
		}
		return r;
	}
}
