/*
 * Covers the search screen, the my-games desk and the news feed, driving each through its own
 * views while the backend supplies catalogue, search and news data. The search screen's pages
 * belong to a static tab host, so they are reached through tabView rather than through the
 * activity. Desk context-menu actions go through menuItem, whose menu info always names the grid's
 * first cell at position 0. The news tests rely on pages of 20 items plus one footer row. Failure
 * cases set EasyPlayBackend.failing to the name of a call, then check that each wait ends and that
 * the list stays as it was.
 */
package com.melvetro.gc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.game.gc.R;
import com.melvetro.gc.Launch;
import com.melvetro.gc.utils.MyGameUtil;
import com.melvetro.gc.utils.SearchDBHelper;
import com.melvetro.gc.utils.SearchRecord;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.Comment;
import com.privaria.easyplay.bean.v1_9_3.News;
import com.privaria.easyplay.server.EasyPlayBackend;

public class SearchDeskNewsTest extends Launch {

	private GuesslikeActivity search(Intent intent) {
		// setClass changes the passed intent itself. An intent received from another screen is
		// therefore retargeted at the search screen and keeps extras such as key.
		return Robolectric.buildActivity(GuesslikeActivity.class, intent.setClass(app, GuesslikeActivity.class)).setup().get();
	}

	/** The shown tab page of the search screen (each page is a window of its own). */
	private static View tabView() {
		return GuesslikeActivity.mTab.getCurrentView();
	}

	private static String appName(ListView list, int row) {
		// Items in the result lists are Application objects, so the name is read from the item
		// rather than from the rendered row.
		return ((Application) list.getAdapter().getItem(row)).getAppName();
	}

	@Test
	public void searchKeepsTheKeywordAndTheHistoryTabSearchesDeletesAndClears() throws Exception {
		GuesslikeActivity s = search(new Intent());
		ListView results = (ListView) s.findViewById(R.id.wf_searchlist);
		// Each pair holds a keyword and the single game it must find first. Two distinct searches
		// must leave two history records behind.
		String[][] keys = { { "消消", "萌宠消消乐" }, { "斗地主", "欢乐斗地主" } };
		for (String[] key : keys) {
			type(s, R.id.wf_text_search, key[0]);
			s.findViewById(R.id.wf_search).performClick();
			// The wait checks row 0's name as well as the adapter. The first search's adapter is
			// still set while the second search loads.
			until(() -> results.getAdapter() != null && key[1].equals(appName(results, 0)));
			assertEquals("共找到1款相关游戏", text(s, R.id.wf_searchresult));
		}
		assertEquals(2, SearchRecord.getSearchRecordCount(app));

		// Back leaves the results, and the hot-word button then brings up the tab page that holds
		// the history list.
		s.findViewById(R.id.wf_back).performClick();
		s.findViewById(R.id.wf_hot_word).performClick();
		View page = tabView();
		ListView history = (ListView) page.findViewById(R.id.wf_lv_record);
		filled(history, 2);
		// History order is not fixed, so the test locates the row whose keyword is 消消. kept is
		// then 0 or 1, and 1 - kept is the other row.
		int kept = "消消".equals(((SearchDBHelper.Info) history.getAdapter().getItem(0)).keywords) ? 0 : 1;
		click(history, kept);
		// Searching from a history row must show the results again and put the keyword back into
		// the search box.
		until(() -> s.findViewById(R.id.wf_llsearchlist).isShown() && "萌宠消消乐".equals(appName(results, 0)));
		assertEquals("消消", text(s, R.id.wf_text_search));

		// Removing the other row must delete its stored record as well. The clean button then has
		// to empty both the list and the store.
		history.getAdapter().getView(1 - kept, null, history).findViewById(R.id.wf_img_remove).performClick();
		assertEquals(1, history.getAdapter().getCount());
		assertEquals(1, SearchRecord.getSearchRecordCount(app));
		page.findViewById(R.id.wf_btn_clean).performClick();
		assertEquals(0, history.getAdapter().getCount());
		assertEquals(0, SearchRecord.getSearchRecordCount(app));
	}

	@Test
	public void anEmptyKeywordIsRefused() throws Exception {
		GuesslikeActivity s = search(new Intent());
		// A keyword made only of spaces counts as empty. The search is refused with a toast,
		// nothing is recorded and the results stay hidden.
		type(s, R.id.wf_text_search, "   ");
		s.findViewById(R.id.wf_search).performClick();
		assertEquals("请输入关键字！", toast());
		assertEquals(0, SearchRecord.getSearchRecordCount(app));
		assertFalse(s.findViewById(R.id.wf_llsearchlist).isShown());
	}

	@Test
	public void guessYouLikeGridRefreshesAndOpensAGame() throws Exception {
		search(new Intent());
		GridView grid = (GridView) tabView().findViewById(R.id.wf_gv_search);
		// The guess-you-like grid holds 12 games. A refresh must install a new adapter, detected
		// by identity, that again holds 12.
		filled(grid, 12);
		ListAdapter first = grid.getAdapter();
		tabView().findViewById(R.id.wf_refresh_bt).performClick();
		until(() -> grid.getAdapter() != first);
		assertEquals(12, grid.getAdapter().getCount());
		click(grid, 0);
		Intent detail = next(WF_GameDetail_Activity.class);
		assertTrue(detail.getLongExtra("appID", 0) > 100);
	}

	@Test
	public void myGamesDeskShowsInstalledCatalogueGamesAndItsMenu() throws Exception {
		// the splash fetches the catalogue's package names at each start
		new MyGameUtil(app).updateStatContent();
		// Waiting on the statcontent key ensures the catalogue's package names are stored before
		// the desk matches them against installed packages.
		until(() -> app.getSharedPreferences("gamestat", 0).contains("statcontent"));
		install("com.gcdemo.doudizhu", "欢乐斗地主", 0);
		// A package that is not in the catalogue is installed as well, and the desk's game grid
		// must list only the catalogue game.
		install("org.example.notes", "记事本", 0);
		WF_MyGameDesk_Activity desk = Robolectric.buildActivity(WF_MyGameDesk_Activity.class).setup().get();
		GridView games = (GridView) desk.findViewById(R.id.wf_mygame_gv2);
		filled(games, 1);
		assertEquals("欢乐斗地主", text(games.getAdapter().getView(0, null, games), R.id.wf_mygame_item_tv));
		filled((GridView) desk.findViewById(R.id.wf_mygame_gv1), 8);
		EditText key = (EditText) desk.findViewById(R.id.wf_text_search);
		// The hint must be one of the space-separated words. Calling contains on the joined string
		// accepts any one of them.
		until(() -> key.getHint() != null && "仙剑 消消乐 斗地主 赛车 象棋 射击".contains(key.getHint()));

		// uninstall asks first, then hands the package to the system's uninstaller
		desk.onContextItemSelected(menuItem(1, games));
		// ok accepts the confirmation for menu item 1. The delete action must then name the
		// installed catalogue game's package.
		ok();
		Intent uninstall = shadowOf(desk).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.gcdemo.doudizhu", uninstall.getDataString());

		// detail and comments open the game on its intro or comments page
		int[] items = { 3, 2 };
		for (int i = 0; i < 2; i++) {
			desk.onContextItemSelected(menuItem(items[i], games));
			Intent detail = next(WF_GameDetail_Activity.class);
			assertEquals(105, detail.getLongExtra("appID", 0));
			assertEquals(i, detail.getIntExtra("tabpage", -1));
		}
	}

	@Test
	public void aDeskGameTheServerDoesNotKnowEndsItsLoading() throws Exception {
		// the stored catalogue names a game the server no longer has
		app.getSharedPreferences("gamestat", 0).edit()
				.putString("statcontent", "[{\"id\":999,\"packageName\":\"com.example.gone\"}]").commit();
		// The stored catalogue now holds a single entry, id 999, and its package is installed so
		// that the desk lists it.
		install("com.example.gone", "旧游戏", 0);
		WF_MyGameDesk_Activity desk = Robolectric.buildActivity(WF_MyGameDesk_Activity.class).setup().get();
		GridView games = (GridView) desk.findViewById(R.id.wf_mygame_gv2);
		filled(games, 1);
		desk.onContextItemSelected(menuItem(3, games));
		// For the unknown id, the loading dialog must close and no detail screen may start.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(started(WF_GameDetail_Activity.class));
	}

	/**
	 * Wraps a menu item id with menu info for the grid's first child at position 0, which
	 * onContextItemSelected reads to pick the game.
	 */
	private static RoboMenuItem menuItem(int id, GridView grid) {
		return new RoboMenuItem(id) {
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(grid.getChildAt(0), 0, 0);
			}
		};
	}

	@Test
	public void deskButtonsRefreshSearchTheHintAndOpenTheNews() throws Exception {
		WF_MyGameDesk_Activity desk = Robolectric.buildActivity(WF_MyGameDesk_Activity.class).setup().get();
		GridView like = (GridView) desk.findViewById(R.id.wf_mygame_gv1);
		filled(like, 8);
		ListAdapter first = like.getAdapter();
		desk.findViewById(R.id.wf_desk_btnrefresh).performClick();
		// Refresh is detected by a new adapter and must leave the desk open.
		until(() -> like.getAdapter() != first);
		assertFalse(desk.isFinishing());

		((EditText) desk.findViewById(R.id.wf_text_search)).setHint("象棋");
		// With the hint set directly, the search button must pass that hint on as key and close
		// the desk.
		desk.findViewById(R.id.wf_desk_btnsearch).performClick();
		Intent intent = next(GuesslikeActivity.class);
		assertEquals("象棋", intent.getStringExtra("key"));
		assertTrue(desk.isFinishing());
		// The same intent, retargeted by search, must fill the results list.
		filled((ListView) search(intent).findViewById(R.id.wf_searchlist), 1);

		desk = Robolectric.buildActivity(WF_MyGameDesk_Activity.class).setup().get();
		desk.findViewById(R.id.wf_desk_btnnews).performClick();
		next(WF_News_Activity.class);
	}

	private void filter(Activity feed, int option) {
		// The header button opens a popup of filters, and the option is clicked inside the latest
		// popup's content.
		feed.findViewById(R.id.header_rbtn).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(option).performClick();
	}

	@Test
	public void newsFeedFiltersRefreshesAndLoadsMore() throws Exception {
		// enough news for a second page: each posted comment is news
		while (eps().getNews().size() <= 20) {
			Comment c = new Comment();
			c.setAppId(109);
			c.setUserName("player01");
			c.setUserHeadPic("0");
			c.setContent("第" + eps().getNews().size() + "条");
			eps().uploadComment(c);
		}
		int all = eps().getNews().size();
		Activity feed = Robolectric.buildActivity(WF_News_Activity.class).setup().get();
		ListView list = (ListView) feed.findViewById(R.id.wf_news_list);
		filled(list, all + 1); // the "more" footer is a row of the list

		int[] filters = { R.id.rb_app_news, R.id.rb_comments_news, R.id.rb_activity_news };
		// Filters 0, 1 and 2 must show only news of subtypes 1, 2 and 3. The last row is the
		// footer and is skipped.
		for (int i = 0; i < 3; i++) {
			filter(feed, filters[i]);
			until(() -> list.getAdapter().getCount() > 1);
			for (int r = 0; r < list.getAdapter().getCount() - 1; r++) {
				assertEquals(i + 1, ((News) list.getAdapter().getItem(r)).getNewsSubType().intValue());
			}
		}
		// Returning to all news must show a single page again: 20 rows plus the footer.
		filter(feed, R.id.rb_all_news);
		filled(list, 20 + 1);

		// pull down: the first page of all news again
		pull(feed.findViewById(R.id.sreach_list));
		filled(list, 20 + 1);
		for (int r = 0; r < 20; r++) {
			assertEquals(eps().getNews().get(r).getNewsText(), ((News) list.getAdapter().getItem(r)).getNewsText());
		}

		// a second visit after "activity news" shows all news, and so does its pull-down
		filter(feed, R.id.rb_activity_news);
		// The wait on row 0 ensures the activity filter has taken effect before a second screen is
		// built.
		until(() -> ((News) list.getAdapter().getItem(0)).getNewsSubType() == 3);
		Activity again = Robolectric.buildActivity(WF_News_Activity.class).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.wf_news_list);
		pull(again.findViewById(R.id.sreach_list));
		filled(list2, 20 + 1);
		for (int r = 0; r < 20; r++) {
			assertEquals(eps().getNews().get(r).getNewsText(), ((News) list2.getAdapter().getItem(r)).getNewsText());
		}

		// "more": the rest, then no more
		TextView more = (TextView) again.findViewById(R.id.wf_pd_footer);
		more.performClick();
		// More must load the remaining items, giving all + 1 rows in total, and then hide the
		// footer.
		filled(list2, all + 1);
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void failedNewsFetchesEndTheirWaitAndKeepTheList() throws Exception {
		// the first fetch fails: its wait ends, and a pull-down loads the news
		EasyPlayBackend.failing = "getNews";
		// failing is cleared only after the first wait has ended, so that the pull-down that
		// follows succeeds.
		Activity feed = Robolectric.buildActivity(WF_News_Activity.class).setup().get();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		EasyPlayBackend.failing = null;
		ListView list = (ListView) feed.findViewById(R.id.wf_news_list);
		// The first page holds at most 20 items plus the footer. With 25 news items that makes 21
		// rows; with 12 it makes 13.
		int rows = Math.min(20, eps().getNews().size()) + 1;
		pull(feed.findViewById(R.id.sreach_list));
		filled(list, rows);

		// a failed pull-down and a failed "more" end their wait and keep the list
		EasyPlayBackend.failing = "getNews";
		TextView header = (TextView) feed.findViewById(R.id.wf_pd_header);
		pull(feed.findViewById(R.id.sreach_list));
		// The end of each failed fetch is seen when the header returns to its pull label and the
		// footer to its more label. The row count must not change.
		until(() -> header.getText().toString().equals(feed.getString(R.string.wf_pd_pull)));
		TextView more = (TextView) feed.findViewById(R.id.wf_pd_footer);
		more.performClick();
		until(() -> more.getText().toString().equals(feed.getString(R.string.wf_pd_more)));
		assertEquals(rows, list.getAdapter().getCount());
	}

	@Test
	public void aNewsRowOpensItsGameOrActivity() throws Exception {
		Activity feed = Robolectric.buildActivity(WF_News_Activity.class).setup().get();
		ListView list = (ListView) feed.findViewById(R.id.wf_news_list);
		filled(list, eps().getNews().size() + 1);
		for (int type = 1; type <= 3; type++) {
			// The first row of each subtype is found. Subtype 3 opens the activity screen with the
			// row's association id. Subtypes 1 and 2 open the game detail on tab 0 and tab 1.
			int row = 0;
			while (((News) list.getAdapter().getItem(row)).getNewsSubType() != type) {
				row++;
			}
			int id = ((News) list.getAdapter().getItem(row)).getAssociationId();
			click(list, row);
			if (type == 3) {
				assertEquals(id, next(WF_ActivityPlace_Activity.class).getIntExtra("activity_id", 0));
			} else {
				Intent detail = next(WF_GameDetail_Activity.class);
				assertEquals(id, detail.getLongExtra("appID", 0));
				assertEquals(type - 1, detail.getIntExtra("tabpage", -1));
			}
		}
	}

	@Test
	public void myCommentsListTheUsersCommentsAndOpenTheGamesComments() throws Exception {
		UserPreferenceUtil.setStringPref(app, "id", "1002");
		// The backend must hold at least two comments for user 1002, so that row 1 exists.
		List<Comment> mine = eps().getCommentsByUserId(1002);
		assertTrue(mine.size() >= 2);
		Activity page = Robolectric.buildActivity(WF_UserComments_Activity.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.wf_user_comments_list);
		filled(list, mine.size());
		click(list, 1);
		Intent comments = next(WF_GameDetail_Activity.class);
		assertEquals(mine.get(1).getAppId().longValue(), comments.getLongExtra("appID", 0));
		// A comment row opens its game's detail on tab 1, and the id must match the second
		// comment's app.
		assertEquals(1, comments.getIntExtra("tabpage", -1));

		// a failed load ends the wait
		EasyPlayBackend.failing = "getCommentsByUserId";
		Robolectric.buildActivity(WF_UserComments_Activity.class).setup();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
