/*
 * Exercises the lottery, the points plan, tasks with check-in and the score shop. Each feature is
 * reached from the main screen as a user would reach it, and gold balances are checked against the
 * backend. Every test starts from a fresh main screen set up by start. user creates and logs in an
 * account, optionally paying into it, and gold reads the balance straight from the backend. Task
 * tests find a task by its title in one of the task screen's two grids and wait for that screen to
 * finish loading before reading it. Failure cases set EasyPlayBackend.failing to the name of a
 * call and clear it afterwards.
 */
package com.melvetro.gc.activity.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.game.gc.R;
import com.melvetro.gc.Launch;
import com.melvetro.gc.MainActivity;
import com.melvetro.gc.activity.LoginActivity;
import com.melvetro.gc.activity.PersonalActivity;
import com.melvetro.gc.activity.PersonalEditActivity;
import com.melvetro.gc.activity.RegisterActivity;
import com.melvetro.gc.activity.WF_AcquirePrize_Activity;
import com.melvetro.gc.activity.WF_GameDetail_Activity;
import com.melvetro.gc.activity.WF_PointsPlan_Activity;
import com.melvetro.gc.activity.WF_PrizeResult_Activity;
import com.melvetro.gc.activity.WF_YaoYao_Activity;
import com.melvetro.gc.utils.UserCenterUtil;
import com.melvetro.gc.utils.task.ScoreShopManager;
import com.melvetro.gc.utils.task.TaskManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.privaria.easyplay.server.EasyPlayBackend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** Lottery, points plan, tasks and check-in, score shop: each from where the app opens it. */
@Config(qualifiers = "w360dp-h640dp")
public class TaskShopLotteryTest extends Launch {

	private MainActivity main;

	@Before
	public void start() throws Exception {
		main = Launch.main();
	}

	/** A new user logged in (20 gold for registering); yuan > 0 buys 10 gold a yuan, plus 20 for the recharge task. */
	private String user(int yuan) throws Exception {
		// Balances seen in these tests: user(0) gives 20 gold. user(200) gives 240, made of 20 for
		// registering, the 200 paid and 20 for the recharge task. user(300) gives 340.
		String name = newUser();
		if (yuan > 0) {
			eps().addPayIntegral(name, yuan);
		}
		return name;
	}

	private int gold(String name) throws Exception {
		return eps().getUserInfo(name).getIntegralValue();
	}

	/** The text of view id in row i of a list or grid. */
	private static String text(AdapterView<?> list, int i, int id) {
		// The row is rendered from the adapter with no convert view, so it reflects the adapter's
		// current data whether or not the list has laid out.
		return text(list.getAdapter().getView(i, null, list), id);
	}

	/** View id of the last dialog shown whose text there starts so (the start-up's update notice is a dialog too). */
	private static TextView dialog(int id, String start) {
		TextView found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView v = (TextView) d.findViewById(id);
			// A later dialog overwrites an earlier match, so the last one shown wins. An empty
			// start matches any dialog that holds the view.
			found = v != null && v.getText().toString().startsWith(start) ? v : found;
		}
		return found;
	}

	/** The task grid of one type (1 new-user, 2 daily). */
	private static GridView grid(WF_Task_Activity task, int type) {
		return (GridView) ((ViewGroup) task.findViewById(R.id.rootlayout)).getChildAt(type == 1 ? 2 : 5);
	}

	private static int at(WF_Task_Activity task, int type, String title) {
		for (int i = 0; i < grid(task, type).getCount(); i++) {
			if (text(grid(task, type), i, R.id.title).equals(title)) {
				return i;
			}
		}
		// A missing title fails the test with the task's name instead of returning an index.
		throw new AssertionError("no task " + title);
	}

	private static String reward(WF_Task_Activity task, int type, String title) {
		return text(grid(task, type), at(task, type, title), R.id.content);
	}

	private static void tapTask(WF_Task_Activity task, int type, String title) {
		click(grid(task, type), at(task, type, title));
	}

	private ActivityController<WF_Task_Activity> taskScreen() throws Exception {
		main.findViewById(R.id.main_task).performClick();
		final ActivityController<WF_Task_Activity> c = last(WF_Task_Activity.class);
		// The screen counts as loaded once its root holds all six children and the check-in block
		// is shown.
		until(() -> ((ViewGroup) c.get().findViewById(R.id.rootlayout)).getChildCount() == 6
				&& c.get().findViewById(R.id.checkinlayout).isShown());
		return c;
	}

	private PersonalActivity personal() {
		main.findViewById(R.id.main_personal).performClick();
		return last(PersonalActivity.class).get();
	}

	// ---- 5. lottery

	@Test
	public void lotteryDrawFromPersonalCentre() throws Exception {
		final String name = user(200);
		personal().findViewById(R.id.wf_acqiureprize).performClick();
		ActivityController<WF_AcquirePrize_Activity> c = last(WF_AcquirePrize_Activity.class);
		final WF_AcquirePrize_Activity prize = c.get();
		final GridView grid = prize.findViewById(R.id.wf_acquireprize_gv);
		final ViewFlipper ticker = prize.findViewById(R.id.wf_flipper);
		// The prize grid, the winners ticker and the balance line load separately, so all three
		// are awaited.
		until(() -> grid.getAdapter() != null && ticker.getChildCount() > 0 && text(prize, R.id.wf_userinfo).length() > 0);
		assertEquals(name + "我的金币：240", text(prize, R.id.wf_userinfo));
		assertEquals("10金币", text(grid, 0, R.id.wf_prizename));
		// Touching the second part switches the grid to that part's prizes, whose first prize is
		// 100 gold.
		touch(prize.findViewById(R.id.wf_part2));
		assertEquals("100金币", text(grid, 0, R.id.wf_prizename));
		assertEquals(2, ticker.getChildCount());

		touch(prize.findViewById(R.id.wf_startacquiprizebtn));
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is added to the shadow sensor manager so that the shake screen has a
		// sensor for events to come from.
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		ActivityController<WF_YaoYao_Activity> y = last(WF_YaoYao_Activity.class);
		final WF_YaoYao_Activity shake = y.get();
		y.pause().resume(); // the screen went off and on: shaking still draws
		// These readings must count as a shake and start a draw.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 3, 15.2f, 8 }).build());
		until(() -> shake.isFinishing());
		WF_PrizeResult_Activity result = last(WF_PrizeResult_Activity.class).get();
		String won = text(result, R.id.wf_prizename);
		assertEquals("恭喜" + name + "，您获得了" + won, text(result, R.id.wf_prizeinfo));
		// cost 150, the prize's gold, 20 + 10 for the two lottery tasks
		int value = won.endsWith("金币") ? Integer.parseInt(won.replace("金币", "")) : 0;
		// Only gold prizes add to the balance. A prize of 100金币 gives 240 - 150 + 100 + 30 = 220;
		// any other prize gives 120.
		assertEquals(240 - 150 + value + 30, gold(name));

		// back on the prize screen: the new balance and the winner first in the ticker
		c.pause().resume();
		// Resuming the prize screen must reload the balance from the backend.
		until(() -> text(prize, R.id.wf_userinfo).endsWith("：" + gold(name)));
		until(() -> ((TextView) ((ViewGroup) ticker.getChildAt(0)).getChildAt(0)).getText().toString().contains(name));
		// The ticker must still hold two entries after the new winner is added.
		assertEquals(2, ticker.getChildCount());
	}

	@Test
	public void lotteryFailuresLeaveTheScreensUsable() throws Exception {
		String name = user(200);
		// With the prize fetch failing, the screen must show the load-failure toast and close its
		// wait dialog. It must still load the balance once failing is cleared.
		EasyPlayBackend.failing = "getLotteryPrizes";
		personal().findViewById(R.id.wf_acqiureprize).performClick();
		final WF_AcquirePrize_Activity prize = last(WF_AcquirePrize_Activity.class).get();
		until(() -> "加载失败，请检查网络后重试".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		EasyPlayBackend.failing = null;
		until(() -> text(prize, R.id.wf_userinfo).endsWith("：240"));

		touch(prize.findViewById(R.id.wf_startacquiprizebtn));
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		final WF_YaoYao_Activity shake = last(WF_YaoYao_Activity.class).get();
		// the draw fails, then the server refuses it (the gold went in the shop meanwhile): each time
		// the next shake draws again
		EasyPlayBackend.failing = "lottery";
		drawFails(sm, acc);
		EasyPlayBackend.failing = null;
		// Trading item 3 through the backend directly spends the gold. Paying 100 afterwards
		// restores enough gold for the final shake.
		eps().trade(eps().getUserInfo(name).getId(), 3);
		drawFails(sm, acc);
		eps().addPayIntegral(name, 100);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 3, 15.2f, 8 }).build());
		until(() -> shake.isFinishing());
		assertNotNull(started(WF_PrizeResult_Activity.class));
	}

	/** A shake whose draw fails: the screen says so and takes the next shake. */
	private void drawFails(SensorManager sm, Sensor acc) throws Exception {
		// The toast is reset so that the wait sees this draw's failure message and not an earlier
		// one.
		ShadowToast.reset();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 3, 15.2f, 8 }).build());
		until(() -> "提交失败，请稍后再试".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void lotteryRefusesOfflineAndTooFewPoints() throws Exception {
		// offline, from the lucky-draw row of the activities tab
		click((ListView) page(activities(main)).findViewById(R.id.wf_activity_list), 0);
		// Starting a draw with no user logged in must lead to the login screen.
		ActivityController<WF_AcquirePrize_Activity> c = last(WF_AcquirePrize_Activity.class);
		WF_AcquirePrize_Activity prize = c.get();
		touch(prize.findViewById(R.id.wf_startacquiprizebtn));
		assertNotNull(started(LoginActivity.class));

		String name = user(0);
		c.pause().resume();
		// 20 gold is too little for the first part. After paying 80 the balance is 120, still
		// short of the second part's 150 but enough for the first.
		until(() -> text(prize, R.id.wf_userinfo).endsWith("：20"));
		touch(prize.findViewById(R.id.wf_startacquiprizebtn));
		assertEquals("您的金币不足", toast());
		eps().addPayIntegral(name, 80);
		c.pause().resume();
		until(() -> text(prize, R.id.wf_userinfo).endsWith("：120"));
		touch(prize.findViewById(R.id.wf_part2));
		// The reset ensures the second refusal is a fresh toast, not the first one read again.
		ShadowToast.reset();
		touch(prize.findViewById(R.id.wf_startacquiprizebtn));
		assertEquals("您的金币不足", toast());
		assertNull(started(WF_YaoYao_Activity.class));
		touch(prize.findViewById(R.id.wf_part1));
		touch(prize.findViewById(R.id.wf_startacquiprizebtn));
		assertNotNull(started(WF_YaoYao_Activity.class));
	}

	// ---- 6. points plan

	@Test
	public void pointsPlanFromPointsRow() throws Exception {
		user(0);
		PersonalActivity p = personal();
		// The personal screen must have stored the points plan before its row is tapped.
		until(() -> app.getSharedPreferences("userstatus", 0).contains("pointsplan"));
		p.findViewById(R.id.point_rl).performClick();
		WF_PointsPlan_Activity plan = last(WF_PointsPlan_Activity.class).get();
		ListView list = plan.findViewById(R.id.wf_pointsplan_lv);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("每日签到，奖励金币5（连续签到奖励递增，第七天起每天50金币）", text(list, 0, R.id.wf_pointsplan_tv2));
	}

	// ---- 7. tasks and check-in

	@Test
	public void taskDoneThroughItsJobShowsCompletionAndCoins() throws Exception {
		String name = user(0);
		ActivityController<WF_Task_Activity> c = taskScreen();
		final WF_Task_Activity task = c.get();
		assertEquals("奖赏20金币任务完成", reward(task, 1, "注册账号"));
		assertEquals("奖赏5金币", reward(task, 2, "点赞两款游戏"));

		// The daily like task opens the game detail. Liking the game there completes both the
		// new-user like task and this daily task.
		tapTask(task, 2, "为疯狂射手点赞");
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Activity detail = page(last(WF_GameDetail_Activity.class).get());
		detail.findViewById(R.id.wf_detail_ding_img).performClick();
		until(() -> toast() != null);
		assertEquals("完成新手任务<为喜欢的游戏点赞>\n获得10金币\n完成每日任务<为疯狂射手点赞>\n获得5金币", toast());
		// 20 for registering, plus 10 for the new-user task and 5 for the daily task.
		assertEquals(20 + 10 + 5, gold(name));

		c.pause().resume();
		// Resuming reloads the tasks. A completed task must remain clickable.
		until(() -> reward(task, 2, "为疯狂射手点赞").endsWith("任务完成"));
		// a task short of its objective counts on
		assertEquals("奖赏5金币(已完成1个)", reward(task, 2, "点赞两款游戏"));
		assertTrue(grid(task, 2).getAdapter().getView(at(task, 2, "为疯狂射手点赞"), null, null).isClickable());
	}

	@Test
	public void taskTapOpensItsScreen() throws Exception {
		ActivityController<WF_Task_Activity> c = taskScreen();
		final WF_Task_Activity task = c.get();
		// offline only registering opens; the others ask for the login
		tapTask(task, 1, "注册账号");
		assertNotNull(started(RegisterActivity.class));
		tapTask(task, 1, "参加一次积分抽奖");
		assertNotNull(started(LoginActivity.class));
		user(0);
		c.pause().resume();
		until(() -> reward(task, 1, "注册账号").endsWith("任务完成"));
		// Each route gives a task type digit, the task title and the simple name of the screen it
		// must open. For example, 2充值一次 RechargeActivity means type 2, title 充值一次, and a started
		// activity whose name ends in .RechargeActivity.
		String[] routes = { "1下载疯狂射手 WF_GameDetail_Activity", "1发表一条游戏评论 TopGameListActivity",
				"1为喜欢的游戏点赞 GameColumeActivity", "1参加一次积分抽奖 WF_AcquirePrize_Activity", "1搜索一款游戏 GuesslikeActivity",
				"1完善个人资料 PersonalEditActivity", "2点赞两款游戏 HotGameActivity", "2评论疯狂射手 WF_GameDetail_Activity",
				"2充值一次 RechargeActivity", "2启动一款游戏 WF_MyGameDesk_Activity", "2启动疯狂射手 WF_GameDetail_Activity" };
		for (String r : routes) {
			// The wait and the check read the next started activity, so each tap's start must be
			// the one they find.
			drain();
			tapTask(task, r.charAt(0) - '0', r.substring(1, r.indexOf(' ')));
			until(() -> shadowOf(app).peekNextStartedActivity() != null);
			assertTrue(r, shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith("." + r.split(" ")[1]));
		}
		// The header's right button opens the prize screen.
		task.findViewById(R.id.header_rbtn).performClick();
		assertNotNull(started(WF_AcquirePrize_Activity.class));
		// an activity task without its activity goes to the activities tab
		tapTask(task, 2, "参加一个活动");
		// Pager item 3 is the activities tab, and the task screen closes on the way there.
		assertEquals(3, MainActivity.mPager.getCurrentItem());
		assertTrue(task.isFinishing());
	}

	@Test
	public void checkInOnceADay() throws Exception {
		String name = user(0);
		final WF_Task_Activity task = taskScreen().get();
		assertEquals("今天还没有签到", text(task, R.id.checkstate));
		task.findViewById(R.id.checkin).performClick();
		// Check-in is detected through the button label. The first day pays 5 gold, bringing the
		// balance to 25.
		until(() -> "已签到".equals(text(task, R.id.checkin)));
		assertEquals("签到成功，获得5金币", toast());
		assertEquals("已连续签到1天", text(task, R.id.checkstate));
		assertFalse(task.findViewById(R.id.checkin).isEnabled());
		assertEquals(25, gold(name));

		// the next visit the same day
		task.finish();
		// A second visit on the same day must show the day as done, with the button still
		// disabled.
		final WF_Task_Activity again = taskScreen().get();
		assertEquals("已签到", text(again, R.id.checkin));
		assertEquals("已连续签到1天", text(again, R.id.checkstate));
		assertFalse(again.findViewById(R.id.checkin).isEnabled());
		again.findViewById(R.id.info).performClick();
		// The info button's dialog lists the reward for each consecutive day. dialog searches
		// every shown dialog to find it.
		until(() -> dialog(R.id.wf_cd_message, "连续签到第1天,可获得金币5\n连续签到第2天,可获得金币10") != null);

		// a server without a sign plan: the plan's reply is a failure, not an empty success
		JsonObject seed = ReflectionHelpers.getStaticField(EasyPlayBackend.class, "seed");
		JsonElement plan = seed.get("signPlan");
		final List<Integer> arg1 = new ArrayList<Integer>();
		// The seed's sign plan is swapped for an empty array. The finally block restores it,
		// because the seed is static and later tests read it.
		seed.add("signPlan", new JsonArray());
		try {
			TaskManager.getInstance(app).getSignPlan(new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					arg1.add(msg.arg1);
				}
			}, 8);
			until(() -> !arg1.isEmpty());
		} finally {
			seed.add("signPlan", plan);
		}
		// Exactly one reply must arrive, and its arg1 must be 1.
		assertEquals(Arrays.asList(1), arg1);
	}

	// ---- 8. score shop

	@Test
	public void scoreShopTradeAndRecords() throws Exception {
		String name = user(300);
		// a bound phone, as the register success screen binds it
		new UserCenterUtil(app).bindPhone(name, "139" + System.nanoTime() % 100000000, handler);
		// nanoTime keeps the phone number distinct between runs, and reply code 64 marks the
		// binding as done.
		until(() -> codes.contains(64));
		personal().findViewById(R.id.wf_scoreshop).performClick();
		ActivityController<WF_ScoreShop_Activity> c = last(WF_ScoreShop_Activity.class);
		final WF_ScoreShop_Activity shop = c.get();
		final GridView goods = shop.findViewById(R.id.scoreshop_grid);
		until(() -> goods.getAdapter() != null && text(shop, R.id.taskview).length() > 0);
		assertEquals(4, goods.getAdapter().getCount());
		assertEquals("(200金币)", text(goods, 2, R.id.cash));
		// Ticker lines must have the form 用户…兑换…,花费金币 followed by a number.
		assertTrue(text(shop, R.id.taskview).matches("用户.+兑换.+,花费金币\\d+"));

		click(goods, 2);
		ok();
		until(() -> toast() != null);
		assertEquals("兑换成功", toast());
		// 340 gold from user(300), less the 200 the item costs.
		assertEquals(340 - 200, gold(name));

		shop.findViewById(R.id.header_rbtn).performClick();
		final WF_ScoreShop_Record_Activity records = last(WF_ScoreShop_Record_Activity.class).get();
		final ListView list = records.findViewById(R.id.wf_pointsplan_lv);
		until(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(text(list, 0, R.id.wf_pointsplan_tv2).endsWith("兑换手机挂件,花费金币200"));

		// back on the shop without a stop: the ticker's old timer is cancelled, not left beside the new one
		final Timer old = ReflectionHelpers.getField(shop, "tradeTimer");
		// Resuming without a stop must replace tradeTimer, and the wait detects the replacement by
		// identity.
		c.pause().resume();
		until(() -> ReflectionHelpers.getField(shop, "tradeTimer") != old);
		// java.util.Timer throws IllegalStateException on schedule once it has been cancelled.
		// Reaching fail therefore means the old timer was never cancelled.
		try {
			old.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the old ticker still runs");
		} catch (IllegalStateException cancelled) {
		}
		c.pause().stop();
	}

	@Test
	public void shopCallsAnswerOnceEach() throws Exception {
		user(0);
		ScoreShopManager shop = ScoreShopManager.getInstance(app);
		int id = TaskManager.getInstance(app).getUserId();
		// Earlier replies are cleared so that each code below comes from these calls.
		codes.clear();
		shop.getGoods(handler, 3);
		shop.getTradeNoficition(handler, 1, 4);
		shop.trade(handler, 4, id, 1);
		until(() -> codes.containsAll(Arrays.asList(1, 3, 4)));
		// the records reply (one, none traded yet) comes after any late second reply
		shop.getTradeRecords(handler, 5, id);
		until(() -> codes.contains(5));
		// Sorting and comparing against the exact list fails on any duplicate reply, so each call
		// must answer exactly once.
		Collections.sort(codes);
		assertEquals(Arrays.asList(1, 3, 4, 5), codes);
	}

	@Test
	public void tradeWithoutEnoughGoldOrProfile() throws Exception {
		String name = user(0);
		personal().findViewById(R.id.wf_scoreshop).performClick();
		ActivityController<WF_ScoreShop_Activity> c = last(WF_ScoreShop_Activity.class);
		final WF_ScoreShop_Activity shop = c.get();
		final GridView goods = shop.findViewById(R.id.scoreshop_grid);
		until(() -> goods.getAdapter() != null);
		click(goods, 2);
		ok();
		// Too little gold shows a dialog with a task button and takes no gold. That button opens
		// the task screen.
		until(() -> dialog(R.id.wf_task, "") != null);
		assertEquals(20, gold(name));
		dialog(R.id.wf_task, "").performClick();
		assertNotNull(started(WF_Task_Activity.class));
		// no trades yet: the records screen says so and closes
		shop.findViewById(R.id.header_rbtn).performClick();
		final WF_ScoreShop_Record_Activity records = last(WF_ScoreShop_Record_Activity.class).get();
		until(() -> records.isFinishing());
		assertEquals("暂无兑换记录", toast());

		// enough gold but no phone yet: the trade is made and the profile asked for
		eps().addPayIntegral(name, 200);
		click(goods, 2);
		ok();
		until(() -> dialog(R.id.wf_info, "") != null);
		// With 240 gold the trade goes through, leaving 40, and a dialog with an info button asks
		// for the profile.
		assertEquals(240 - 200, gold(name));
		dialog(R.id.wf_info, "").performClick();
		assertNotNull(started(PersonalEditActivity.class));
		c.pause().stop();
	}
}
