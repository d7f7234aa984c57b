package com.melvetro.gc.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alipay.securepay.SecurePayApp;
import com.game.gc.R;
import com.melvetro.gc.Launch;
import com.melvetro.gc.Wait;
import com.melvetro.gc.activity.PersonalActivity;
import com.melvetro.gc.activity.TopGameListActivity;
import com.melvetro.gc.activity.WF_Record_Activity;
import com.melvetro.gc.activity.WF_UserBuyRecord_Activity;
import com.melvetro.gc.download.DownLoadBtnForList;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.UserCenterUtil;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.server.PaySoapServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PayTest {

	private Context app;

	@Before
	public void login() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Launch.host();
		// the device has its SD card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a new player registers and logs in
		final List<Integer> codes = new ArrayList<Integer>();
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				codes.add(msg.what);
			}
		};
		String user = "payer" + System.nanoTime() % 100000;
		UserCenterUtil ucu = new UserCenterUtil(app);
		ucu.registerUser(user, "secret1", null, null, h);
		Wait.until(() -> codes.contains(10));
		ucu.userLogin(user, "secret1", h);
		Wait.until(() -> codes.contains(0));
	}

	@Test
	public void rechargeIsNotCompleted() throws Exception {
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		personal.findViewById(MyApplication.getNewId("id", "wf_recharge_btn")).performClick();
		Activity recharge = Robolectric.buildActivity(RechargeActivity.class,
				shadowOf(personal).getNextStartedActivity()).setup().get();
		GridView amounts = (GridView) recharge.findViewById(R.id.pay_money_grid);
		amounts.performItemClick(amounts.getChildAt(2), 2, 2);
		String points = UserPreferenceUtil.getStringPref(app, "point", null);
		recharge.findViewById(R.id.recharge_bt).performClick();
		final String busy = app.getString(R.string.recharge_ing);
		Wait.until(() -> !busy.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals("支付未完成", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(points, UserPreferenceUtil.getStringPref(app, "point", null));

		// paid: the 20 yuan give their points
		SecurePayApp.setPaid(true);
		try {
			recharge.findViewById(R.id.recharge_bt).performClick();
			final String gained = app.getString(R.string.wf_rechargesuccess) + 200;
			Wait.until(() -> gained.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(String.valueOf(Integer.parseInt(points) + 200),
					UserPreferenceUtil.getStringPref(app, "point", null));
		} finally {
			SecurePayApp.setPaid(false);
		}
	}

	@Test
	public void paidGameWithNoBalanceOffersRecharge() throws Exception {
		Intent intent = new Intent(app, TopGameListActivity.class).putExtra("GameType", -2);
		TopGameListActivity list = Robolectric.buildActivity(TopGameListActivity.class, intent).setup().get();
		final ListView lv = (ListView) list.findViewById(MyApplication.getNewId("id", "wf_vendor_list"));
		Wait.until(() -> lv.getChildCount() > 0);
		buy(lv);
		Wait.until(() -> app.getString(R.string.recharge_dialog_title).equals(title(ShadowDialog.getLatestDialog())));
		assertEquals("", UserPreferenceUtil.getStringPref(app, "buylist", ""));

		// paid: a balance that covers the price buys the game, and the purchase list holds it
		PaySoapServer.setBalance(100);
		try {
			buy(lv);
			final String id = "\"appId\":" + ((Application) lv.getAdapter().getItem(0)).getId() + ",";
			Wait.until(() -> UserPreferenceUtil.getStringPref(app, "buylist", "").contains(id));
			assertEquals(app.getString(R.string.buy_game_success), ShadowToast.getTextOfLatestToast());
		} finally {
			PaySoapServer.setBalance(0);
		}
	}

	@Test
	public void rechargeRecordsShowEmptyLog() throws Exception {
		final Activity tab = recordTab("wf_tab1", RechageRecordActivity.class);
		Wait.until(() -> tab.findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tab.findViewById(R.id.list_record).getVisibility());
	}

	@Test
	public void purchaseRecordsListBuylist() throws Exception {
		UserPreferenceUtil.setStringPref(app, "buylist",
				"[{\"appId\":103,\"appName\":\"极速狂飙\",\"orderAmount\":3,\"payTime\":\"2024-05-01 10:00\"}]");
		Activity tab = recordTab("wf_tab2", WF_UserBuyRecord_Activity.class);
		ListView lv = (ListView) tab.findViewById(MyApplication.getNewId("id", "wf_buyrecordlist"));
		assertEquals(1, lv.getCount());
		View row = lv.getChildAt(0);
		assertEquals("极速狂飙", text(row, "wf_gamename"));
		assertEquals("3" + app.getString(R.string.wf_gold), text(row, "wf_gameprice"));
		assertEquals("2024-05-01 10:00", text(row, "wf_time"));
	}

	/** Taps the first row's buy button and confirms the buy dialog. */
	private void buy(ListView lv) {
		((DownLoadBtnForList) lv.getChildAt(0).findViewById(MyApplication.getNewId("id", "wf_item_download_btn")))
				.getDownLoadBtn().performClick();
		Dialog buy = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.buy_game_dialog_title), title(buy));
		buy.findViewById(R.id.wf_cd_positive).performClick();
	}

	/** The records screen as the recharge screen's record button opens it, at the tab of button. */
	private Activity recordTab(String button, Class<? extends Activity> content) {
		Activity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		recharge.findViewById(R.id.recharge_record).performClick();
		WF_Record_Activity records = Robolectric.buildActivity(WF_Record_Activity.class,
				shadowOf(recharge).getNextStartedActivity()).setup().get();
		records.findViewById(MyApplication.getNewId("id", button)).performClick();
		// the host's TabHost only hands out the tab's intent: start it as the tab would
		TabHost host = (TabHost) records.findViewById(android.R.id.tabhost);
		Intent tab = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(content.getName(), tab.getComponent().getClassName());
		return Robolectric.buildActivity(content, tab).setup().get();
	}

	private static String title(Dialog d) {
		return d == null ? null : ((TextView) d.findViewById(R.id.wf_cd_title)).getText().toString();
	}

	private static String text(View row, String id) {
		return ((TextView) row.findViewById(MyApplication.getNewId("id", id))).getText().toString();
	}
}
