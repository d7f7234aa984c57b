package com.melvetro.gc.activity;

import static com.melvetro.gc.StartTest.eps;
import static com.melvetro.gc.StartTest.page;
import static com.melvetro.gc.StartTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.game.gc.R;
import com.melvetro.gc.Launch;
import com.melvetro.gc.MainActivity;
import com.melvetro.gc.StartTest;
import com.melvetro.gc.Wait;
import com.melvetro.gc.utils.HandleMsgCallBack;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.NotificationMgr;
import com.privaria.easyplay.bean.ActivityNotification;
import com.privaria.easyplay.bean.v1_9_3.Supplier;

/** The screens this issue adds, each opened the way the app opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = { StartTest.Child.class, StartTest.Tabs.class,
		StartTest.Tab.class, StartTest.Tabbed.class })
public class NewScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** What the app started next, which must be a type. */
	private Intent next(Class<?> type) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The activity the app started next, created and shown. */
	private <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type, next(type)).setup().get();
	}

	private void click(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	@Test
	public void allActivitiesTabThenBoutique() throws Exception {
		MainActivity main = Launch.main();
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		((RadioButton) main.findViewById(R.id.text4)).setChecked(true);
		final TabActivity tab = (TabActivity) page(main, "D");
		Wait.until(() -> tab.getLocalActivityManager().getCurrentActivity() instanceof WF_ActivityList_Activity);
		final ListView list = (ListView) tab.getLocalActivityManager().getCurrentActivity()
				.findViewById(R.id.wf_activity_list);
		final List<com.privaria.easyplay.bean.v1_9_3.Activity> open = eps().getOpenActivities(0, 10);
		Wait.until(() -> list.getCount() == open.size() + 1);
		assertTrue(shows(list, app.getString(R.string.wf_personal_luck)));
		assertTrue(shows(list, open.get(0).getTitle()));

		click(list, 0);
		next(WF_AcquirePrize_Activity.class);
		int boutique = 0;
		while (open.get(boutique).getActivityType() != 3) {
			boutique++;
		}
		click(list, boutique + 1);
		final WF_ActivityPlace_Activity place = open(WF_ActivityPlace_Activity.class);
		assertEquals(open.get(boutique).getId().intValue(), place.getIntent().getIntExtra("activity_id", 0));
		final String title = open.get(boutique).getTitle();
		Wait.until(() -> shows(place.getWindow().getDecorView(), title));
		place.findViewById(R.id.wf_appdetail).performClick();

		final WF_BoutiqueRecom_Activity rec = open(WF_BoutiqueRecom_Activity.class);
		final String first = eps().getDIYListById(3, 0, 10).get(0).getAppName();
		Wait.until(() -> shows(rec.findViewById(R.id.wf_vendor_list), first));
	}

	@Test
	public void famousSuppliersFromTopicsPage() throws Exception {
		MainActivity main = Launch.main();
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		((RadioButton) main.findViewById(R.id.text6)).setChecked(true);
		final Activity topics = page(main, "F");
		Wait.until(() -> topics.findViewById(R.id.tab2play1) != null);
		topics.findViewById(R.id.tab2play1).performClick();

		WF_FamousSupplier_Activity suppliers = open(WF_FamousSupplier_Activity.class);
		final ListView list = (ListView) suppliers.findViewById(R.id.wf_vendor_list);
		List<Supplier> all = eps().getSuppliers();
		Wait.until(() -> list.getCount() == all.size());
		for (Supplier s : all) {
			assertTrue(shows(list, s.getName()));
		}
		click(list, 1);
		Intent vendor = next(VendorGameListActivity.class);
		assertEquals(all.get(1).getId().intValue(), vendor.getIntExtra("GameId", 0));
		assertEquals(all.get(1).getName(), vendor.getStringExtra("GameType"));
	}

	@Test
	public void gameNoticeOpensDetailThenGame() throws Exception {
		com.privaria.easyplay.bean.v1_9_3.Application game = eps().getHotestApps(0, 10).get(1);
		ActivityNotification notice = new ActivityNotification();
		notice.setNoticeType(3);
		notice.setNoticeTitle("新游上架");
		notice.setNoticeContent("快来试玩" + game.getAppName());
		notice.setActivityId(game.getId());
		// the pushed notice, as the transport hands it to the app
		new HandleMsgCallBack(app).handleMsg(notice);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent tap = shadowOf(shadowOf(nm).getNotification("msg", NotificationMgr.MESSAGE_ID).contentIntent)
				.getSavedIntent();
		SysInfoDetailActivity detail = Robolectric.buildActivity(SysInfoDetailActivity.class, tap).setup().get();
		View shown = detail.getWindow().getDecorView();
		assertTrue(shows(shown, "新游上架"));
		assertTrue(shows(shown, notice.getNoticeContent()));
		detail.findViewById(R.id.wf_sysinfo_detail_go).performClick();
		assertTrue(detail.isFinishing());

		final WF_TempActivity temp = open(WF_TempActivity.class);
		Wait.until(() -> temp.isFinishing());
		assertEquals(game.getAppName(), next(WF_GameDetail_Activity.class).getStringExtra("appName"));
	}

	@Test
	public void shareToFourTargets() throws Exception {
		String[] targets = { app.getString(R.string.wf_share_sina), app.getString(R.string.wf_share_tencent),
				app.getString(R.string.wf_share_wechat), app.getString(R.string.wf_share_moments) };
		for (int i = 0; i < 4; i++) {
			MyApplication.shareBySystem(app, "来玩游戏", "act_1.png", "http://203.0.113.10/files/101.apk", "1", "2");
			final WF_ShareTo_Activity share = open(WF_ShareTo_Activity.class);
			ListView list = (ListView) share.findViewById(R.id.shareTo_lv);
			assertEquals(4, list.getCount());
			assertTrue(shows(list, targets[i]));
			click(list, i);
			Wait.until(() -> share.isFinishing());
			assertEquals(app.getString(R.string.wf_share_success), ShadowToast.getTextOfLatestToast());
		}
	}
}
