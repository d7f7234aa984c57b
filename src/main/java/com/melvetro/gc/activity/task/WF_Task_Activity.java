/*
 * Shows the task screen: up to two collapsible grids of tasks, new-user and daily, read from the
 * local task database, plus a daily check-in bar. Each time the screen resumes, it shows a wait
 * view and asks the task manager for the check-in count and the task list. The replies come back
 * to mHandler, which rebuilds the grids from the database, updates the check-in bar or shows the
 * check-in rules. The datas and gridViews vectors are filled in step, so a grid's index in
 * gridViews is the index of its task list in datas; both the header toggles and the item-click
 * lookup depend on this. Tapping a task hands it to the task manager, which may lead to login or
 * close this screen.
 */
package com.melvetro.gc.activity.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.activity.LoginActivity;
import com.melvetro.gc.activity.WF_AcquirePrize_Activity;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.StatisticsUtil;
import com.melvetro.gc.utils.task.CommDefs;
import com.melvetro.gc.utils.task.TaskDB;
import com.melvetro.gc.utils.task.TaskManager;
import com.melvetro.gc.widget.CustomDialog;
import com.melvetro.gc.widget.HeaderView;
import com.melvetro.gc.widget.WaitLayout;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Task;

import java.util.ArrayList;
import java.util.Vector;

public class WF_Task_Activity extends Activity implements AdapterView.OnItemClickListener,
		TaskDB.OnTaskListener {
	private LinearLayout rootView;
	private WaitLayout waitLayout;
	/**
	 * Task lists of each shown type, in display order; kept parallel to gridViews.
	 */
	private Vector<ArrayList<Task>> datas;
	/**
	 * Grids in the same order as datas; a tapped grid is matched to its data by reference.
	 */
	private Vector<CustomGridView> gridViews;
	private TaskDB dbManager;
	private TaskManager taskManager;

	private void refresh() {
		createGridData(CommDefs.TASK_TYPE_FRESH, 0);
		createGridData(CommDefs.TASK_TYPE_DAILY, 1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wf_mygame_task);
		initData();
		initView();
	}

	private void initData() {
		gridViews = new Vector<CustomGridView>();
		datas = new Vector<ArrayList<Task>>();
		dbManager = TaskDB.getInstance(this);
		// Registers this activity for task changes, but onTaskChange does nothing, so the grids
		// are rebuilt only on TASK_UPDATE replies.
		TaskDB.registerTaskListener(this);
		taskManager = TaskManager.getInstance(this);
		final StatisticsUtil statisticsUtil = new StatisticsUtil(this);
		statisticsUtil.addStatisticsRecord(0, 15, 2);

	}

	private void initView() {
		rootView = (LinearLayout) findViewById(R.id.rootlayout);
		waitLayout = (WaitLayout) findViewById(R.id.loading);
		HeaderView headerView = (HeaderView) findViewById(R.id.header);
		headerView
				.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener() {

					@Override
					public void OnHeaderClick(View v, int option) {
						// Option 1 closes the screen and option 6 opens the prize activity; other
						// options are ignored.
						switch (option) {
						case 1:
							finish();
							break;
						case 6:
							Intent intent=new Intent();
							intent.setClass(WF_Task_Activity.this, WF_AcquirePrize_Activity.class);
							startActivity(intent);	
							break;
						default:
							break;
						}
					}
				});
		
		checkLayout = (RelativeLayout) findViewById(R.id.checkinlayout);
		// Stays hidden until the first check-day reply (TASK_GAME_CHECKIN_DAY) arrives.
		checkLayout.setVisibility(View.GONE);
		checkState = (TextView) findViewById(R.id.checkstate);
		checkButton = (Button) findViewById(R.id.checkin);
		checkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check();
			}
		});
		ImageView infoButton = (ImageView) findViewById(R.id.info);
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfo();
			}
		});

	}

	private void refreshHttp() {
		// The wait view stays up until the task list reply (TASK_UPDATE) hides it.
		waitLayout.show();
		taskManager.getSignNum(mHandler);
		taskManager.getTaskList(mHandler);
	}

	/**
	 * Whether today's check-in is done; it is set by check-day and check-in replies and drives the
	 * button state.
	 */
	private boolean hasCheck;
	private Button checkButton;
	private TextView checkState;
	private RelativeLayout checkLayout;
	private int firstType;

	/**
	 * Rebuilds the grids from scratch. datas, the root's child views and gridViews are all cleared
	 * together, so the parallel indices start again at 0. The type the database reports first goes
	 * on top: daily first unless that type is the new-user one.
	 */
	private void refreshEasyChange() {
		datas.clear();
		rootView.removeAllViews();
		gridViews.clear();
		int firstType = dbManager.getFirstType();
		if (firstType != CommDefs.TASK_TYPE_FRESH) {
			createGridData(CommDefs.TASK_TYPE_DAILY, 0);
			createGridData(CommDefs.TASK_TYPE_FRESH, 1);
		} else {
			refresh();
		}

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Each case acts on the reply's data only when arg1 is 0.
			switch (msg.what) {
			case CommDefs.TASK_UPDATE: {
				if (msg.arg1 == 0) {
					refreshEasyChange();
				}
				// Hidden whether or not the update succeeded, so a failed request does not leave
				// the wait view up.
				waitLayout.hide();
			}
				break;
			case 1008: {
				// Hides the task manager's dialog and, with no break, carries on into the
				// game-detail branch below.
				taskManager.getDialog().hide();
			}
			case CommDefs.TASK_GAME_DETAIL:
			case CommDefs.TASK_GAME_COMMENT:
				if (msg.arg1 == 0) {
					taskManager.gameDetail(msg);
				}
				break;
			case CommDefs.TASK_GAME_CHECKIN:
				if (msg.arg1 == 0) {
					refreshCheckIn(msg.obj, msg.arg2);
				}
				break;
			case CommDefs.TASK_GAME_CHECKIN_DAY:
				if (msg.arg1 == 0) {
					refreshCheckDay(msg.obj, msg.arg2);
				}
				// 显示签到layout
				if (!checkLayout.isShown()) {
					checkLayout.setVisibility(View.VISIBLE);
				}
				break;
			case CommDefs.TASK_GAME_CHECKIN_INFO:
				if (msg.arg1 == 0) {
					ShowInfoView(String.valueOf(msg.obj));
				}
				break;
			}

		}

	};

	@SuppressWarnings("deprecation")
	void refreshCheckDay(Object object, int option) {
		// Option 1 marks today as checked and 0 as not; any other value keeps the previous state.
		if (option == 1) {
			hasCheck = true;
		} else if (option == 0) {
			hasCheck = false;
		}
		setCheckBtn(hasCheck);
		// The reply object must be an Integer. A count of 0 shows the none text, and a count of 3
		// shows the state text filled with 3.
		int signNum = (Integer) object;
		if (signNum == 0) {
			checkState
					.setText(getString(R.string.wf_game_task_checkin_state_none));
		} else {
			checkState.setText(String.format(
					getString(R.string.wf_game_task_checkin_state), signNum));
		}
	}

	private void check() {
		// Only an online user who has not yet checked in sends a sign request, and its reply
		// arrives as TASK_GAME_CHECKIN. Offline users are sent to login with request code 1.
		if (taskManager.getUserOnline()) {
			if (!hasCheck) {
				// 尚未签到
				taskManager.signToday(mHandler);
			}
		} else {
			startActivityForResult(new Intent(this, LoginActivity.class),
					1);
		}
	}

	@SuppressWarnings("deprecation")
	private void refreshCheckIn(Object object, int prize) {
		// The reply's text must parse as a whole number, the consecutive-day count; for example,
		// "5" gives the state text filled with 5.
		String checkin = object.toString();
		int consecutiveNum = Integer.parseInt(checkin);
		checkin = String.format(
				getString(R.string.wf_game_task_checkin_state),
				consecutiveNum);
		String msg=this.getResources().getString(R.string.wf_game_task_checkin_success);
		// prize is the coin reward; 10 shows the success text followed by 获得10金币.
		Toast.makeText(this, msg+"获得"+String.valueOf(prize)+"金币", Toast.LENGTH_SHORT).show();
		checkState.setText(checkin);
		hasCheck = true;
		setCheckBtn(hasCheck);
	}

	private void setCheckBtn(boolean hasCheck) {
		// Clickable, focusable and enabled are switched together, so a checked-in button takes no
		// input.
		checkButton.setClickable(!hasCheck);
		checkButton.setFocusable(!hasCheck);
		checkButton.setEnabled(!hasCheck);
		if (hasCheck) {
			checkButton.setBackgroundResource(R.drawable.wf_personal_btnpointnone);
			checkButton.setTextColor(getResources().getColor(
					R.color.task_top_btn_pressed));
			checkButton.setText("已签到");
		} else {
			checkButton.setBackgroundResource(R.drawable.button_selector3);
			checkButton.setTextColor(getResources().getColor(
					R.color.task_top_btn));
			checkButton.setText("签到");
		}
	}

	private void showInfo() {
		// The reply arrives as TASK_GAME_CHECKIN_INFO, and mHandler passes its text to
		// ShowInfoView.
		TaskManager.getInstance(this).getSignPlan(mHandler, CommDefs.TASK_GAME_CHECKIN_INFO);
	}

	private void ShowInfoView(String info) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("签到介绍");
		builder.setMessage(info);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 点击任务
	@Override
	public void onItemClick(AdapterView<?> gridview, View view, int position,
			long id) {
		taskSwichActivity(gridview, position);
	}

	// 易携版
	@Deprecated
	private void taskSwichActivityEasyChange(AdapterView<?> gridview,
			int position) {
		// Searches every grid for the tapped one and finishes the screen when the manager reports
		// success.
		int size = gridViews.size();
		for (int i = 0; i < size; i++) {
			if (gridview == gridViews.get(i)) {
				Task task = datas.get(i).get(position);
				boolean success = taskManager.taskSwichActivity(task, mHandler);
				if (success) {
					finish();
				}
			}
		}

	}

	// 开始任务
	private void taskSwichActivity(AdapterView<?> gridview, int position) {
		Task bean = null;
		// Only the first two grids are checked, matching the at most two types that
		// refreshEasyChange builds.
		if (gridview == gridViews.get(0)) {
			bean = datas.get(0).get(position);
		} else {
			if (gridview == gridViews.get(1)) {
				bean = datas.get(1).get(position);
			}
		}
		// On a false result the login screen opens with request code 1. Separately, the screen
		// closes whenever the manager's finish flag is set afterwards.
		boolean success = taskManager.taskSwichActivity(bean, mHandler);
		if (!success) {
			startActivityForResult(new Intent(this, LoginActivity.class),
					1);
		}
		boolean isFinish = taskManager.getFinish();
		if (isFinish)
			finish();

	}

	// 创建girdView:
	private void createGridData(int type, int position) {
		ArrayList<Task> tasks = dbManager.getAllTask(type);
		// Returns without adding anything when a type has no tasks, so datas and gridViews stay
		// the same length.
		if (tasks == null || tasks.isEmpty())
			return;
		datas.add(tasks);
		// The header shows the first task's name as the type title and toggles this type's grid,
		// whose index is that of its data (below position when an earlier type had no tasks).
		String taskType = tasks.get(0).getTaskName();
		rootView.addView(createTypeView(taskType, datas.size() - 1));
		rootView.addView(createGridView(tasks));
	}

	// 创建自定义的GirdLayout
	private GridView createGridView(ArrayList<Task> datas) {
		CustomGridView gridView = new CustomGridView(this, rootView);
		gridView.setHaveScrollbar(false);
		// A transparent selector (colour 0) hides the pressed highlight on grid items.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(this);
		MyTaskAdapter taskAdapter = new MyTaskAdapter(this, datas);
		gridView.setAdapter(taskAdapter);
		taskAdapter.notifyDataSetChanged();
		// Added right after the matching datas entry, so this grid's index equals that of its
		// data.
		gridViews.add(gridView);
		return gridView;
	}

	// 创建标题条目
	private View createTypeView(String taskType, final int position) {
		View convertView = LayoutInflater.from(this).inflate(
				MyApplication.getNewId("layout",
						"wf_mygame_task_list_title"), null);
		TextView typeTitle = (TextView) convertView
				.findViewById(R.id.typetitle);
		typeTitle.setText(taskType);
		final ImageView arrowView = (ImageView) convertView
				.findViewById(R.id.arrow);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GridView gridView = gridViews.get(position);
				// isShown is false if the grid or any parent is hidden; in either case the tap
				// makes the grid visible and turns the arrow down.
				if (gridView.isShown()) {
					gridView.setVisibility(View.GONE);
					arrowView
							.setImageResource(R.drawable.wf_task_type_arrow_right);
				} else {
					gridView.setVisibility(View.VISIBLE);
					arrowView
							.setImageResource(R.drawable.wf_task_type_arrow_down);
				}
			}
		});
		return convertView;
	}

	// 标题
	@Deprecated
	private TextView createTextView(String taskType) {
		TextView textView = new TextView(this);
		textView.setTextSize(16);
		textView.setTextColor(Color.CYAN);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setText(taskType);
		return textView;
	}

	@Override
	public void onTaskChange() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on each resume also reloads the check-in state after returning from login or
		// a task.
		refreshHttp();
	}

}
