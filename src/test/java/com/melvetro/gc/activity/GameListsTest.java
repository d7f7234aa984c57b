package com.melvetro.gc.activity;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.game.gc.R;
import com.melvetro.gc.Launch;

/** The game lists that the pages, ads and notices open, against the backend stand-in. */
@Config(qualifiers = "w360dp-h640dp")
public class GameListsTest extends Launch {

	@Test
	public void hotGameShowsThreeRankings() throws Exception {
		Intent in = new Intent(app, HotGameActivity.class).putExtra("GameType", "角色扮演").putExtra("GameTypeId", 1);
		HotGameActivity hot = Robolectric.buildActivity(HotGameActivity.class, in).setup().get();
		assertEquals("角色扮演排行", text(hot, R.id.title));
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

		in = new Intent(app, GameColumeActivity.class).putExtra("GameId", 11).putExtra("GameType", "本周精选");
		Activity column = Robolectric.buildActivity(GameColumeActivity.class, in).setup().get();
		assertEquals(Arrays.asList("仙剑奇缘", "极速狂飙", "疯狂射手", "天空之城", "三国战纪"), names(column, R.id.wf_list, 5));
		assertEquals("编辑每周挑选的好玩游戏。", text(column, R.id.wf_mainnext_content));
		final ListView lv = (ListView) column.findViewById(R.id.wf_list);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals(101, next(WF_GameDetail_Activity.class).getLongExtra("appID", 0));
	}

	/** Waits for the list's rows (without header or footer) and gives their game names. */
	static List<String> names(Activity a, int list, final int n) throws Exception {
		final ListView lv = (ListView) a.findViewById(list);
		until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() >= n);
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			r.add(((com.privaria.easyplay.bean.v1_9_3.Application) lv.getAdapter().getItem(i)).getAppName());
		}
		return r;
	}
}
