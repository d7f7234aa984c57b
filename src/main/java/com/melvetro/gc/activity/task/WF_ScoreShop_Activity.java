/*
 * Shows the score shop: a grid of goods loaded through ScoreShopManager, a confirm dialog that
 * trades gold for a tapped good, and a ticker of recent trades. Every server reply arrives on
 * mHandler keyed by msg.what, with arg1 as the status and obj as the payload. onCreate loads the
 * goods, onResume asks for the latest trades, and a timer then posts a refresh every 2.2 seconds
 * that cycles through them until onStop cancels it.
 */
package com.melvetro.gc.activity.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.melvetro.gc.activity.PersonalEditActivity;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.utils.task.CommDefs;
import com.melvetro.gc.utils.task.ScoreShopManager;
import com.melvetro.gc.utils.task.TaskManager;
import com.melvetro.gc.widget.CustomDialog;
import com.melvetro.gc.widget.HeaderView;
import com.melvetro.gc.widget.WaitLayout;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Good;
import com.privaria.easyplay.bean.v1_9_3.IntegralRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WF_ScoreShop_Activity extends Activity implements OnItemClickListener
{
	
	ShelfGridView gridView;
	
	MyScoreShopAdapter adapter;
	
	ScoreShopManager scoreManager;
	
	/**
	 * The list the adapter shows and the trade dialog indexes; each goods reply replaces it.
	 */
	private List<Good> datas;
	
	HeaderView headerView;
	
	private WaitLayout waitLayout;
	
	//滚动广播相关
	private View tradeView;
	private TextView tradeContent;
	private TextView tradeTime;
	private TextView tradeTitle;
	private ViewFlipper tradeFlipper;
	/**
	 * At most one timer is live: a new one cancels the old, and onStop cancels and clears it.
	 */
	private Timer tradeTimer;
	/**
	 * The ticker's cases in mHandler, beside the shop's own codes from CommDefs.
	 */
	private static final int TRADE_NOTI_SHOW = 1;
	/**
	 * The codes 1 and 2 share mHandler's switch with the CommDefs codes, so they must stay
	 * distinct from them.
	 */
	private static final int TRADE_NOTI_REFRESH = 2;
	/**
	 * Used both as the record count requested in onResume and as the wrap point of tradePosition,
	 * so positions run from 0 to 3.
	 */
	private static final int TRADE_SHOW_COUNT = 4; //滚动广播条显示条数
	private List<IntegralRecord> tradeList;
	/**
	 * Advanced on the timer thread and reset to 0 in onStop.
	 */
	private int tradePosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wf_mygame_scoreshop);
		// initData must run before refreshHttp, which uses scoreManager, and initView must too,
		// since refreshHttp shows waitLayout.
		initData();
		initView();
		initTradeView();
		refreshHttp();
	}
	
	private void initData()
	{
		datas = new ArrayList<Good>();
		scoreManager = ScoreShopManager.getInstance(this);
	}
	
	private void initView()
	{
		waitLayout = (WaitLayout) findViewById(R.id.loading);
		gridView = (ShelfGridView) findViewById(R.id.scoreshop_grid);
		gridView.setOnItemClickListener(this);
		headerView = (HeaderView) findViewById(R.id.header);
		
		headerView.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener() {
			@Override
			public void OnHeaderClick(View view, int option) {
				switch (option) {
					// Option 1 closes the shop; option 10 opens the trade record screen.
					case 1:
						finish();
						break;
					case 10:
						Intent intent = new Intent(WF_ScoreShop_Activity.this, WF_ScoreShop_Record_Activity.class);
						startActivity(intent);
						break;
				}			
			}
		});
	}
	
	private void refreshHttp()
	{
		// The loader stays until the SCORCESHOP_GOOD reply arrives, whatever its status.
		waitLayout.show();
		
		// The reply comes back to mHandler as SCORCESHOP_GOOD.
		scoreManager.getGoods(mHandler, CommDefs.SCORCESHOP_GOOD);
	}
	
	private void refreshView(List<Good> list)
	{
		if (datas != null)
			datas.clear();
		datas = list;
		// A new adapter is built around each reply's list instead of reusing the old one.
		adapter = new MyScoreShopAdapter(this, datas, gridView);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void showTrade(int value)
	{
		// value is arg2 of a successful trade reply: 0 leads to showSuccess, 101 to the busy
		// toast, and 102 to showNotEnough. Any other value shows nothing.
		switch (value) {
		case 0:
			showSuccess();
			break;
		case 101:
			showToast(R.string.wf_personal_server_busy);
			break;
		case 102:
			showNotEnough();
			break;
		default:
			break;
		}
	}
	
	private void showSuccess()
	{
		String old_mobile = UserPreferenceUtil.getStringPref(WF_ScoreShop_Activity.this, "mobile", null);
		String nodata = getResources().getString(MyApplication.getNewId("string", "wf_personal_nodata"));
		// A missing, empty or placeholder mobile number counts as unset, so the user is offered
		// the profile editor instead of the success toast.
		if (old_mobile == null || old_mobile.equals("") || old_mobile.equals(nodata)) {
			showFinishInfo();
		} else {
			showToast(R.string.wf_game_score_trade_success);
		}
	}
	
	private void showFinishInfo()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.wf_mygame_scoreshop_finishinfo, null);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("完善个人信息");
		builder.setContentView(view);
		builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final CustomDialog dialog = builder.create();
		
		view.findViewById(R.id.wf_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the profile editor starts, so it is not left open
				// behind it.
				dialog.dismiss();
				startActivity(new Intent(WF_ScoreShop_Activity.this, PersonalEditActivity.class));
			}
		});
		dialog.show();
	}
	
	private void showNotEnough()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.wf_mygame_scoreshop_notenough, null);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("金币不足");
		builder.setContentView(view);
		builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final CustomDialog dialog = builder.create();
		
		// Lack of gold offers two ways on: the task screen or the recharge view.
		view.findViewById(R.id.wf_task).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(WF_ScoreShop_Activity.this, WF_Task_Activity.class));
			}
		});
		
		view.findViewById(R.id.wf_cash).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				MyApplication.showRechargeView(WF_ScoreShop_Activity.this, 0);
			}
		});
		
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the position is used; the good is looked up when the trade is confirmed.
		trade(parent, position);
	}
	
	private void trade(AdapterView<?> gridview, final int position)
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("兑换");
		builder.setMessage("确定兑换吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The reply comes back as SCORCESHOP_TRADE. The Good is read from datas at confirm
				// time, so it uses whatever list is current then.
				scoreManager.trade(mHandler, CommDefs.SCORCESHOP_TRADE, TaskManager.getInstance(WF_ScoreShop_Activity.this).getUserId(), 
						datas.get(position).getId());
				dialog.dismiss();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showToast(int resID)
	{
		Toast.makeText(this, getResources().getString(resID), Toast.LENGTH_SHORT)
				.show();
	}
	
	@Deprecated
	private void getTradeRecords()
	{
		scoreManager.getTradeRecords(mHandler, CommDefs.SCORCESHOP_RECORD, TaskManager.getInstance(this).getUserId());
	}
	
	@Deprecated
	private void showRecord(List<IntegralRecord> list)
	{
		// Joins the remarks with newlines, none after the last; an empty list shows only the
		// heading.
		StringBuffer sb = new StringBuffer();
		sb.append("兑换记录:\n");
		int size = list.size();
		for (int i=0; i<size; i++) {
			sb.append(list.get(i).getRemark());
			if (i != size-1) {
				sb.append("\n");
			}
		}
		Toast.makeText(this, sb.toString(), Toast.LENGTH_SHORT).show();
	}
	/**
	 * 初始化滚动广播
	 */
	private void initTradeView() 
	{
		tradeView = findViewById(R.id.tasklayout);
		tradeContent = (TextView) tradeView.findViewById(R.id.taskview);
		tradeTime = (TextView) tradeView.findViewById(R.id.tasktime);
		tradeTitle = (TextView) tradeView.findViewById(R.id.tasktitle);
		tradeFlipper = (ViewFlipper) tradeView.findViewById(R.id.taskflipper);

		// 设置view动画
		tradeFlipper.setInAnimation(AnimationUtils.loadAnimation(this, MyApplication.getNewId("anim", "wf_push_up_in1")));
		tradeFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, MyApplication.getNewId("anim", "wf_push_up_out1")));
		tradeFlipper.setFlipInterval(2100);
	}

	// 显示滚动广播
	private void showTradeNoti() 
	{
		// Runs each time a trade list arrives, which restarts the ticker timer.
		tradeTitle.setText("兑换动态：");
		refresTradeViewAndData();
	}

	//刷新滚动广播条,轮播取数据显示
	private void refresTradeViewAndData() 
	{
		TimerTask task = new TimerTask() {
			@Override
			public void run() 
			{
				Message msg = mHandler.obtainMessage();
				// Runs on the timer thread and wraps at TRADE_SHOW_COUNT, so 3 becomes 0. After a
				// reset the first tick shows index 1. The view work is posted to the main thread
				// through mHandler.
				tradePosition++ ;
				if (tradePosition >= TRADE_SHOW_COUNT) {
					tradePosition = 0;
				}
				msg.what = TRADE_NOTI_REFRESH;
				msg.arg1 = tradePosition;
				mHandler.sendMessage(msg);
			}
		};
		
		// A daemon timer, so it does not keep the process alive. The timer it replaces is cancelled.
		if (tradeTimer != null) {
			tradeTimer.cancel();
		}
		tradeTimer = new Timer(true);
		// First tick at once, then every 2200 ms.
		tradeTimer.schedule(task, 0, 2200);
	}
	//刷新滚动广播数据
	private void refreshTradeView(int position)
	{
		try {
			// A null tradeList, or one with fewer records than the position, throws here. The
			// exception is printed and the ticker keeps its previous text.
			IntegralRecord record = tradeList.get(position);
			StringBuffer sb = new StringBuffer();
			SimpleDateFormat sfd = new SimpleDateFormat("MM-dd HH:mm");
			// Math.abs shows a negative change as a positive cost; for example, -200 shows as 200.
			sb.append("用户" + record.getUserName() + "兑换" + record.getRemark() + ",花费金币" + Math.abs(record.getChangeIntegral()));
			tradeContent.setText(sb.toString());
			tradeTime.setText(sfd.format(record.getTime()));
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asked on each resume, because onStop stops the ticker and only a successful reply starts
		// it again.
		scoreManager.getTradeNoficition(mHandler, TRADE_NOTI_SHOW, TRADE_SHOW_COUNT);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (tradeTimer != null) {
			tradeTimer.cancel();
			tradeTimer = null;
		}
		// Reset so the next ticker run starts its cycle over.
		tradePosition = 0;
	}

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRADE_NOTI_SHOW:
				// Only replies with arg1 equal to SCORCESHOP_SUCCESS are used; any other reply is ignored.
				if (msg.arg1 == CommDefs.SCORCESHOP_SUCCESS) {
					tradeList = (List<IntegralRecord>)msg.obj;
					showTradeNoti();
				}
				break;
			case TRADE_NOTI_REFRESH:
				refreshTradeView(msg.arg1);
				break;
			case CommDefs.SCORCESHOP_GOOD:
				// Hidden whatever the status, so a failed request does not leave the loader
				// showing.
				waitLayout.hide();
				if (msg.arg1 == CommDefs.SCORCESHOP_SUCCESS) {
					refreshView((List<Good>)msg.obj);
				}
				break;
			case CommDefs.SCORCESHOP_TRADE:
				// Only a successful request reaches showTrade; arg2 then carries the trade result.
				if (msg.arg1 == CommDefs.SCORCESHOP_SUCCESS) {
					showTrade(msg.arg2);
				}
				break;
			}
		}
	};
	
	@Deprecated
	private CharSequence spanString(String text)
	{
		SpannableString spanString = new SpannableString(text);
		ForegroundColorSpan span = new ForegroundColorSpan(0xFFffffff);
		// The last 11 characters are recolored and resized, so text must be at least 11 characters
		// long.
		spanString.setSpan(span, text.length()-11, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(16);
		spanString.setSpan(span2, text.length()-11, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}
}
