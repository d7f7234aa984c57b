/*
 * Robolectric tests for the activity screens: the all-activities list, one activity's detail page
 * and its join rules, joining after a login, the player's own activities and past activities with
 * their winner lists. Each test drives the real screens through helpers inherited from Launch and
 * waits with until() for background loads, checking results through on-screen text and toasts. The
 * toast() helper clears the recorded toasts after every match, and join() clears them before every
 * click, so each expected message must come from the step just taken. Backend failures are
 * switched on and off through EasyPlayBackend.failing around the calls that should fail.
 */
package com.melvetro.gc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.game.gc.R;
import com.melvetro.gc.Launch;
import com.melvetro.gc.MainActivity;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.privaria.easyplay.server.EasyPlayBackend;

/** Activities: the detail and its joins, the join after a login, my activities, past activities. */
@Config(qualifiers = "w360dp-h640dp")
public class ActivitiesTest extends Launch {

	@Test
	public void detailFromAllActivitiesTab() throws Exception {
		// The list belongs to the page that activities() opens on the main screen, and it fills in
		// asynchronously.
		final ListView list = (ListView) page(activities(Launch.main())).findViewById(R.id.wf_activity_list);
		// Waiting for more than five rows makes sure the row clicked below exists before the
		// click.
		until(() -> list.getAdapter().getCount() > 5);
		list.performItemClick(null, 2, 0); // row 0 is the lucky draw
		WF_ActivityPlace_Activity a = place(started(WF_ActivityPlace_Activity.class));
		assertEquals("下载疯狂射手赢大奖", text(a, R.id.wf_activity_name));
		assertEquals(str(R.string.wf_activity_starttime) + "2024-06-05" + str(R.string.wf_activity_endtime)
				+ "2030-12-31", text(a, R.id.wf_activity_validity));
		LinearLayout prizes = (LinearLayout) a.findViewById(R.id.wf_ll_showprize);
		assertEquals(2, prizes.getChildCount());
		assertEquals("一等奖", text(prizes.getChildAt(0), R.id.wf_prize_type));
		Gallery pics = (Gallery) a.findViewById(R.id.wf_activity_pictures);
		assertEquals(3, pics.getAdapter().getCount());
		// With three pictures the selection moves 0 to 1 to 2, and the third click has nowhere to
		// go.
		for (int i = 0; i < 3; i++) {
			touch(a.findViewById(R.id.wf_gallerybtn_next));
		}
		assertEquals(2, pics.getSelectedItemPosition()); // stops at the last
		touch(a.findViewById(R.id.wf_gallerybtn_prve));
		assertEquals(1, pics.getSelectedItemPosition());
		TextView intro = (TextView) a.findViewById(R.id.wf_activity_introduce);
		// The open-more button toggles the introduction between 200 lines and 2, and switches its
		// own label.
		touch(a.findViewById(R.id.wf_openmore));
		assertEquals(200, intro.getMaxLines());
		assertEquals(str(R.string.wf_lowbtn), text(a, R.id.wf_openmore));
		touch(a.findViewById(R.id.wf_openmore));
		assertEquals(2, intro.getMaxLines());
		a.findViewById(R.id.wf_appdetail).performClick();
		assertEquals("疯狂射手", started(WF_GameDetail_Activity.class).getStringExtra("appName"));
	}

	@Test
	public void boutiqueShareAndDirectType() throws Exception {
		WF_ActivityPlace_Activity a = place(5); // type 3
		assertEquals(str(R.string.wf_boutique), text(a, R.id.wf_appdetail));
		a.findViewById(R.id.wf_appdetail).performClick();
		// the boutique screen lists DIY list 3
		Activity rec = last(WF_BoutiqueRecom_Activity.class).get();
		// The boutique screen's first row must match the first app of DIY list 3 as the backend
		// reports it, so the check holds whatever that list contains.
		assertEquals(eps().getDIYListById(3, 0, 10).get(0).getAppName(),
				GameListsTest.names(rec, R.id.wf_vendor_list, 1).get(0));
		// Sharing before any login opens the login screen instead; after newUser() the same button
		// opens the share screen with the id passed as the string "5".
		a.findViewById(R.id.wf_share).performClick();
		assertNotNull(started(LoginActivity.class)); // logged out
		newUser();
		a.findViewById(R.id.wf_share).performClick();
		Intent share = started(WF_ShareTo_Activity.class);
		assertEquals("5", share.getStringExtra("id"));
		assertTrue(share.getStringExtra("content").contains("天空之城"));
		// type 2 offers no join button
		assertEquals(View.GONE, place(1).findViewById(R.id.wf_jionactivity).getVisibility());
	}

	@Test
	public void installTheGameFirst() throws Exception {
		Launch.main(); // the download service
		newUser();
		// Each later join() click depends on the state left by the one before: not downloaded,
		// downloaded but not installed, installed, then already joined.
		WF_ActivityPlace_Activity a = place(2); // type 1, game 106
		join(a);
		assertEquals(str(R.string.wf_jiondialog), text(ShadowDialog.getLatestDialog(), R.id.wf_cd_message));
		ok();
		toast(R.string.wf_jiondownload);
		// The download is done when its record for 106.apk exists and reaches state 4; the record
		// is read twice because it may not exist yet.
		until(() -> MultiDownloadService.getDownloadInfoByName("106.apk") != null
				&& MultiDownloadService.getDownloadInfoByName("106.apk").state == 4);
		join(a);
		toast(R.string.wf_jiondownloaded);
		install("com.gcdemo.sheshou", null, 0);
		join(a);
		toast(R.string.wf_jion_success);
		join(a);
		toast(R.string.wf_jion_ed);
	}

	@Test
	public void phoneFirst() throws Exception {
		newUser();
		join(place(5));
		// A seven-digit number is refused with a toast and nothing is joined; the eleven-digit
		// number is accepted and saved under the "mobile" preference.
		answer("1391234");
		toast(R.string.wf_mobilenumwrong);
		answer("13912345678");
		toast(R.string.wf_jion_success);
		assertEquals("13912345678", UserPreferenceUtil.getStringPref(app, "mobile", ""));
	}

	@Test
	public void pointsAndNickname() throws Exception {
		String other = newUser();
		// Two accounts are made so that the second user can try the first user's nickname, which
		// must be refused.
		String name = newUser(); // 20 gold for registering; the join costs 30
		WF_ActivityPlace_Activity points = place(3);
		join(points);
		// With 20 gold the 30-gold join is refused; after the nickname join below pays 30, the
		// balance is 20 + 30 = 50, enough for the same join.
		answer(null);
		toast(R.string.wf_nopoints);
		UserPreferenceUtil.setStringPref(app, "nick", ""); // no nickname: asked first
		join(place(4));
		// Ten characters are refused as too long, then the other user's nickname is refused, and
		// only the "m"-prefixed nickname goes through.
		answer("0123456789");
		toast(R.string.wf_personal_edit_toolong_9);
		answer(nick(other));
		toast(R.string.wf_personal_editnick_in);
		answer("m" + nick(name));
		toast(R.string.wf_jion_success); // the join tasks give 30 gold
		// Logging in again comes before the second try at the points activity, which then
		// succeeds.
		login(name, "secret1");
		join(points);
		answer(null);
		toast(R.string.wf_jion_success);
	}

	@Test
	public void fullActivity() throws Exception {
		newUser();
		// The first user's join may end either way, so the test only waits for one of the two
		// toasts and then resets them.
		join(place(6)); // 99 of 100 places taken
		until(() -> ShadowToast.showedToast(str(R.string.wf_jion_success))
				|| ShadowToast.showedToast(str(R.string.wf_jionenough)));
		ShadowToast.reset();
		newUser();
		// A second new user joining the same activity must get the full-activity toast.
		join(place(6));
		toast(R.string.wf_jionenough);
	}

	@Test
	public void joinGoesOnAfterLogin() throws Exception {
		String name = newUser();
		// Marking the user offline makes the join start the login screen for a result instead of
		// joining at once.
		UserPreferenceUtil.setBooleanPref(app, "isonline", false);
		WF_ActivityPlace_Activity a = place(4);
		join(a);
		Intent toLogin = shadowOf(a).getNextStartedActivityForResult().intent;
		// A cancelled login ends the join with a failure toast; the same login intent is then run
		// for real and its result code fed back, which finishes the join.
		shadowOf(a).receiveResult(toLogin, Activity.RESULT_CANCELED, null);
		toast(R.string.wf_jion_failed);
		shadowOf(a).receiveResult(toLogin, shadowOf(loginScreen(toLogin, name, "secret1")).getResultCode(), null);
		toast(R.string.wf_jion_success);
	}

	@Test
	public void myActivitiesFromPersonalCentreInPages() throws Exception {
		newUser();
		// The user id saved as a string by newUser() is what the backend's attendActivity needs,
		// falling back to 0 if it is missing.
		int id = Integer.parseInt(UserPreferenceUtil.getStringPref(app, "id", "0"));
		for (int act : new int[] { 1, 2, 4, 7 }) {
			eps().attendActivity(act, id);
		}
		Robolectric.buildActivity(PersonalActivity.class).setup().get().findViewById(R.id.wf_my_activities)
				.performClick();
		final ListView list = (ListView) last(WF_MyActivity_Activity.class).get().findViewById(R.id.wf_myactivity_list);
		// the second page fails to load: the screen says so and the next scroll loads it
		until(() -> list.getAdapter().getCount() == 4); // 3 rows and the footer
		EasyPlayBackend.failing = "getUserAttendActivities";
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener")).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		toast(R.string.wf_query_retry);
		EasyPlayBackend.failing = null;
		// rows() scrolls on after the failure, so the failed page must load on the next scroll;
		// the expected order is the newest activity first.
		assertEquals("[7, 4, 2, 1]", rows(list).toString()); // pages of 3 and 1, no row twice
		// Position 1 holds the second row, activity 4, so the list has no header before its rows.
		list.performItemClick(null, 1, 0);
		assertEquals(4, started(WF_ActivityPlace_Activity.class).getIntExtra("activity_id", 0));
	}

	@Test
	public void myActivitiesTabOpensWinnersOfClosed() throws Exception {
		login("player01", "123456");
		Activity tab = activities(Launch.main());
		tab.findViewById(R.id.wf_radio_button_commend).performClick();
		ListView list = (ListView) page(tab).findViewById(R.id.wf_myactivity_list);
		// The row is found by its activity id, 9, so the test does not depend on where that
		// activity sorts.
		list.performItemClick(null, rows(list).indexOf(9), 0);
		winners(started(WF_WinnerList_Activity.class), "魔塔通关挑战");
	}

	@Test
	public void pastActivitiesTab() throws Exception {
		Activity tab = activities(Launch.main());
		tab.findViewById(R.id.wf_radio_button_order).performClick();
		ListView list = (ListView) page(tab).findViewById(R.id.wf_name_list);
		assertEquals("[8, 9]", rows(list).toString());
		list.performItemClick(null, 0, 0);
		winners(started(WF_WinnerList_Activity.class), "春节签到狂欢");
	}

	@Test
	public void activityListsSayWhenLoadsFail() throws Exception {
		MainActivity main = Launch.main();
		// The failure is set before the tab opens, so the very first load of open activities
		// fails.
		EasyPlayBackend.failing = "getOpenActivities";
		Activity tab = activities(main);
		toast(R.string.wf_query_retry);
		EasyPlayBackend.failing = "getClosedActivities";
		tab.findViewById(R.id.wf_radio_button_order).performClick();
		toast(R.string.wf_query_retry);
	}

	@Test
	public void activityThatFailsToLoad() throws Exception {
		newUser();
		EasyPlayBackend.failing = "getActivity";
		// The screen is built directly instead of through place(), which would wait forever for a
		// name that never loads.
		Intent intent = new Intent(app, WF_ActivityPlace_Activity.class).putExtra("activity_id", 2);
		WF_ActivityPlace_Activity a = Robolectric.buildActivity(WF_ActivityPlace_Activity.class, intent).setup().get();
		toast(R.string.wf_query_retry);
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
		// the buttons wait for the activity
		join(a);
		a.findViewById(R.id.wf_share).performClick();
		a.findViewById(R.id.wf_appdetail).performClick();
		assertNull(ShadowToast.getLatestToast());
		// the winners of an ended activity the same way
		Activity w = Robolectric.buildActivity(WF_WinnerList_Activity.class,
				intent.setClass(app, WF_WinnerList_Activity.class).putExtra("activity_id", 8)).setup().get();
		toast(R.string.wf_query_retry);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		w.findViewById(R.id.wf_appdetail).performClick();
		assertNull(started(WF_GameDetail_Activity.class));
	}

	// ---- helpers

	/** The nick newUser() gave name. */
	private static String nick(String name) {
		// Uses the last six characters of the name, so a name ending in 123456 gives n123456; a
		// name shorter than six characters throws.
		return "n" + name.substring(name.length() - 6);
	}

	private WF_ActivityPlace_Activity place(int id) throws Exception {
		return place(new Intent(app, WF_ActivityPlace_Activity.class).putExtra("activity_id", id));
	}

	private WF_ActivityPlace_Activity place(Intent intent) throws Exception {
		WF_ActivityPlace_Activity a = Robolectric.buildActivity(WF_ActivityPlace_Activity.class, intent)
				.setup().get();
		// A non-empty name shows the activity has loaded, so callers can press its buttons
		// straight away.
		until(() -> text(a, R.id.wf_activity_name).length() > 0);
		return a;
	}

	private static void join(Activity place) {
		// Earlier toasts are cleared first so that a following toast() can only match what this
		// click causes.
		ShadowToast.reset();
		place.findViewById(R.id.wf_jionactivity).performClick();
	}

	private void winners(Intent intent, String title) throws Exception {
		Activity w = Robolectric.buildActivity(WF_WinnerList_Activity.class, intent).setup().get();
		// Waiting for the exact title makes sure the winners belong to the expected activity
		// before the list is checked.
		until(() -> text(w, R.id.wf_activity_name).equals(title));
		assertTrue(((ListView) w.findViewById(R.id.wf_winner_list)).getAdapter().getCount() > 0);
	}

	/** Scrolls to the end until the screen stops paging; the activity ids of the rows. */
	private static List<Integer> rows(ListView list) throws Exception {
		// The bean list is read by reflection from the adapter that the header/footer wrapper
		// holds, so the list must have a header or footer for this cast to hold.
		final List<com.privaria.easyplay.bean.v1_9_3.Activity> l = ReflectionHelpers.getField(
				((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(), "list");
		until(() -> !l.isEmpty());
		AbsListView.OnScrollListener s;
		// The loop ends only once the screen has removed its scroll listener, which it does when
		// no more pages remain.
		while ((s = ReflectionHelpers.getField(list, "mOnScrollListener")) != null) {
			final int had = l.size();
			s.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// The wait ends when the live list grew or the listener went away, so a last empty
			// page does not hang the loop.
			until(() -> l.size() > had || ReflectionHelpers.getField(list, "mOnScrollListener") == null);
		}
		List<Integer> ids = new ArrayList<Integer>();
		for (com.privaria.easyplay.bean.v1_9_3.Activity a : l) {
			ids.add(a.getId());
		}
		return ids;
	}

	private void toast(int id) throws Exception {
		final String s = str(id);
		// Resetting after the match keeps the next toast() call from matching this same toast
		// again.
		until(() -> ShadowToast.showedToast(s));
		ShadowToast.reset();
	}

	private String str(int id) {
		return app.getString(id);
	}
}
