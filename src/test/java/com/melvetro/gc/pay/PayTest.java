/*
 * Checks the recharge, game purchase and record screens for a new user created before each test.
 * Payment outcomes are switched through the static SecurePayApp.setPaid and
 * PaySoapServer.setBalance. Each test that changes them restores the default in a finally block,
 * so the setting cannot leak into later tests. Results are read from the latest dialog, from the
 * toast and from the user preferences point and buylist.
 */
package com.melvetro.gc.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alipay.securepay.SecurePayApp;
import com.game.gc.R;
import com.melvetro.gc.Launch;
import com.melvetro.gc.activity.PersonalActivity;
import com.melvetro.gc.activity.TopGameListActivity;
import com.melvetro.gc.activity.WF_Record_Activity;
import com.melvetro.gc.activity.WF_UserBuyRecord_Activity;
import com.melvetro.gc.download.DownLoadBtnForList;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.server.PaySoapServer;

@Config(qualifiers = "w360dp-h640dp")
public class PayTest extends Launch {

	@Before
	public void payer() throws Exception {
		// A new user per test, so points and buylist start as login left them for that user.
		newUser();
	}

	@Test
	public void rechargeIsNotCompleted() throws Exception {
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		personal.findViewById(R.id.wf_recharge_btn).performClick();
		Activity recharge = open(RechargeActivity.class);
		GridView amounts = (GridView) recharge.findViewById(R.id.pay_money_grid);
		// Picks the third amount; the paid half below shows that it is worth 20 points.
		amounts.performItemClick(amounts.getChildAt(2), 2, 2);
		String points = UserPreferenceUtil.getStringPref(app, "point", null);
		recharge.findViewById(R.id.recharge_bt).performClick();
		final String busy = app.getString(R.string.recharge_ing);
		// The alert first shows the busy message, so the test waits until the result replaces it.
		until(() -> !busy.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals("支付未完成", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// When unpaid, the stored points must not change.
		assertEquals(points, UserPreferenceUtil.getStringPref(app, "point", null));

		// paid: the 20 yuan give their points, 1 gold a yuan as the screen states
		SecurePayApp.setPaid(true);
		try {
			recharge.findViewById(R.id.recharge_bt).performClick();
			// The success toast is the success string followed by the amount, here 20.
			final String gained = app.getString(R.string.wf_rechargesuccess) + 20;
			until(() -> gained.equals(toast()));
			// For example, 50 stored points must become 70.
			assertEquals(String.valueOf(Integer.parseInt(points) + 20),
					UserPreferenceUtil.getStringPref(app, "point", null));
		} finally {
			SecurePayApp.setPaid(false);
		}
	}

	@Test
	public void paidGameWithNoBalanceOffersRecharge() throws Exception {
		Intent intent = new Intent(app, TopGameListActivity.class).putExtra("GameType", -2);
		TopGameListActivity list = Robolectric.buildActivity(TopGameListActivity.class, intent).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.wf_vendor_list);
		until(() -> lv.getChildCount() > 0);
		buy(lv);
		// With no balance, the buy ends in the recharge dialog instead of a purchase.
		until(() -> app.getString(R.string.recharge_dialog_title).equals(title(ShadowDialog.getLatestDialog())));
		// nothing bought: the list that login fetched stays empty
		assertFalse(UserPreferenceUtil.getStringPref(app, "buylist", "").contains("appId"));

		// paid: a balance that covers the price buys the game, and the purchase list holds it
		PaySoapServer.setBalance(100);
		try {
			buy(lv);
			// The trailing comma stops a longer id from matching a shorter one with the same
			// leading digits, for example 10 against 103.
			final String id = "\"appId\":" + ((Application) lv.getAdapter().getItem(0)).getId() + ",";
			until(() -> UserPreferenceUtil.getStringPref(app, "buylist", "").contains(id));
			assertEquals(app.getString(R.string.buy_game_success), toast());
		} finally {
			PaySoapServer.setBalance(0);
		}
	}

	@Test
	public void rechargeRecordsShowEmptyLog() throws Exception {
		final Activity tab = recordTab(R.id.wf_tab1, RechageRecordActivity.class);
		// Polled because the records load asynchronously; an empty log shows no_content and hides
		// the list.
		until(() -> tab.findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tab.findViewById(R.id.list_record).getVisibility());
	}

	@Test
	public void purchaseRecordsListBuylist() throws Exception {
		// Seeds one purchase directly in the preference the records tab reads.
		UserPreferenceUtil.setStringPref(app, "buylist",
				"[{\"appId\":103,\"appName\":\"极速狂飙\",\"orderAmount\":3,\"payTime\":\"2024-05-01 10:00\"}]");
		Activity tab = recordTab(R.id.wf_tab2, WF_UserBuyRecord_Activity.class);
		ListView lv = (ListView) tab.findViewById(R.id.wf_buyrecordlist);
		until(() -> lv.getChildCount() > 0);
		// getCount checks that the adapter holds exactly one entry, not only that a row is laid
		// out.
		assertEquals(1, lv.getCount());
		View row = lv.getChildAt(0);
		assertEquals("极速狂飙", text(row, R.id.wf_gamename));
		// The price shows the amount followed by the gold unit.
		assertEquals("3" + app.getString(R.string.wf_gold), text(row, R.id.wf_gameprice));
		assertEquals("2024-05-01 10:00", text(row, R.id.wf_time));
	}

	/** Taps the first row's buy button and confirms the buy dialog. */
	private void buy(ListView lv) {
		((DownLoadBtnForList) lv.getChildAt(0).findViewById(R.id.wf_item_download_btn))
				.getDownLoadBtn().performClick();
		Dialog buy = ShadowDialog.getLatestDialog();
		// The latest dialog must be the buy confirmation before its positive button is pressed.
		assertEquals(app.getString(R.string.buy_game_dialog_title), title(buy));
		buy.findViewById(R.id.wf_cd_positive).performClick();
	}

	/** The records screen as the recharge screen's record button opens it, at the tab of button. */
	private Activity recordTab(int button, Class<? extends Activity> content) throws Exception {
		Activity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		recharge.findViewById(R.id.recharge_record).performClick();
		WF_Record_Activity records = open(WF_Record_Activity.class);
		records.findViewById(button).performClick();
		Activity tab = page(records);
		// The class check proves the button switched the records screen to the expected tab.
		assertEquals(content, tab.getClass());
		return tab;
	}

	/** The title of a CustomDialog; null for others (the loading dialog shows while the buy goes on). */
	private static String title(Dialog d) {
		// Dialogs without wf_cd_title give null, so polling callers keep waiting instead of
		// failing.
		return d == null || d.findViewById(R.id.wf_cd_title) == null ? null : text(d, R.id.wf_cd_title);
	}
}
