/*
 * Home-screen title bar that inflates the wf_maintitle layout, looks up its views through
 * MyApplication.getNewId, and wires five buttons to open the search, personal, download, settings
 * and task activities. checkNews and checkTask set the visibility of two badge views from login
 * state, unread system messages and task completion. The constructor registers a handler with
 * HandleMsgCallBack so that a message with what 0 shows the news badge. Only the two-argument
 * constructor, the one used for XML inflation, sets up any of this; the one-argument form leaves
 * every field null.
 */
package com.melvetro.gc.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvetro.gc.activity.DownloadManagerActivity;
import com.melvetro.gc.activity.GuesslikeActivity;
import com.melvetro.gc.activity.PersonalActivity;
import com.melvetro.gc.activity.SettingsActivity;
import com.melvetro.gc.activity.task.WF_Task_Activity;
import com.melvetro.gc.utils.HandleMsgCallBack;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.SysInfoUtil;
import com.melvetro.gc.utils.UserCenterUtil;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.utils.task.TaskDB;
import com.melvetro.gc.utils.task.TaskManager;
import com.game.gc.R;

public class MainTitle extends LinearLayout {

	private Context mContext;

	private Button main_search;
	private Button main_personal;
	private Button main_download;
	private Button main_setting;
	private Button main_task;
	private TextView wf_newicon;
	private TextView wf_newtaskicon;
	private UserCenterUtil userCenterUtil;

	public MainTitle(Context context) {
		super(context);
	}

	public MainTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		View view = View.inflate(mContext, MyApplication.getNewId("layout","wf_maintitle"), null);
		addView(view);

		main_search = (Button) view.findViewById(MyApplication.getNewId("id","main_search"));
		main_personal = (Button) view.findViewById(MyApplication.getNewId("id","main_personal"));
		main_download = (Button) view.findViewById(MyApplication.getNewId("id","main_download"));
		main_setting = (Button) view.findViewById(MyApplication.getNewId("id","main_setting"));
		main_task = (Button) view.findViewById(MyApplication.getNewId("id","main_task"));
		// The badges are looked up on this layout rather than on the inflated view; this finds
		// them because the inflated view was added as a child just above.
		wf_newicon = (TextView) findViewById(MyApplication.getNewId("id", "wf_newicon"));
		wf_newtaskicon = (TextView) findViewById(MyApplication.getNewId("id", "wf_newtaskicon"));
		userCenterUtil = new UserCenterUtil(mContext);
		// The handler field is initialized before the constructor body runs, so a non-null handler
		// is registered here.
		setHandler();
		setBtnListener();
	}

	/**
	 * Each button starts its activity with an explicit intent from mContext; the five listeners
	 * differ only in the target class.
	 */
	public void setBtnListener() {
		main_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, GuesslikeActivity.class);
				mContext.startActivity(intent);
			}
		});
		main_personal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, PersonalActivity.class);
				mContext.startActivity(intent);
			}
		});
		main_download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				intent.setClass(mContext, DownloadManagerActivity.class);
				mContext.startActivity(intent);

			}
		});
		main_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, SettingsActivity.class);
				mContext.startActivity(intent);
			}
		});

		main_task.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, WF_Task_Activity.class);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Logged-out users always see the badge with the unlogin drawable; logged-in users see it only
	 * when SysInfoUtil reports at least one unread message.
	 */
	public void checkNews() {
		boolean isonline = UserPreferenceUtil.getBooleanPref(mContext,
				"isonline", false);
		if (isonline) {
			SysInfoUtil sysInfoUtil = new SysInfoUtil(mContext);
			int sysMessageCount = sysInfoUtil.getUnreadSysInfo();
			if (sysMessageCount > 0) {
				wf_newicon.setVisibility(View.VISIBLE);
				wf_newicon.setBackgroundResource(R.drawable.wf_homepagenew);
			} else {
				wf_newicon.setVisibility(View.GONE);
			}
		} else {
			wf_newicon.setVisibility(View.VISIBLE);
			wf_newicon.setBackgroundResource(R.drawable.wf_homepagenew_unlogin);
		}

	}
	
	/**
	 * Only ever hides the task badge, when the user is offline or every task is finished; this
	 * method never makes it visible again.
	 */
	public void checkTask(){
		if (!TaskManager.getInstance(mContext).getUserOnline()) {
			wf_newtaskicon.setVisibility(View.GONE);
		}else{
			if (TaskDB.getInstance(mContext).isFinishAll()) {
				wf_newtaskicon.setVisibility(View.GONE);
			}
		}
	}

	public void setHandler() {
		HandleMsgCallBack.setMainHandler(handler);
	}
	
	/**
	 * Built on the thread that constructs the view, so handleMessage runs there and may touch
	 * views; only what 0 is handled, showing the badge without changing its background.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				wf_newicon.setVisibility(View.VISIBLE);
			}
		}
	};

}
