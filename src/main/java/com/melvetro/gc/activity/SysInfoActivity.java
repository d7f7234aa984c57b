/*
 * Shows the system notification list: on creation it displays the list SysInfoUtil already holds
 * and asks it for a fresh one, and mHandler redraws when GET_SYSINFO_SUCCESS arrives. showInfo
 * either builds the inner NotiAdapter, swaps its data, or shows a toast when there is nothing to
 * show. Tapping a row marks it read, stores the list back through SysInfoUtil, updates that row's
 * label in place and opens SysInfoDetailActivity with the notice's fields as extras. The header
 * back option and the hardware back key both return to the main activity through goBack.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.NotificationUtil;
import com.melvetro.gc.utils.SysInfoUtil;
import com.melvetro.gc.widget.HeaderView;
import com.game.gc.R;
import com.privaria.easyplay.bean.ActivityNotification;

import java.util.List;

public class SysInfoActivity extends Activity implements HeaderView.OnHeaderClickListener,
		AdapterView.OnItemClickListener {

	private ListView listView;
	SysInfoUtil mSysInfo;
	NotiAdapter adapter = null;
	private List<NotificationUtil> listNotification;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before the getNewId lookups below, which resolve layout, id, drawable, string
		// and color resources by name.
		MyApplication.JAR_PACKAGE_NAME = this.getPackageName() + ".R";
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MyApplication.getNewId("layout", "wf_sysinfo_list"));

		HeaderView headerView = (HeaderView) findViewById(R.id.wf_sysinfo_header);
		headerView.setOnHeaderClickListener(this);
		listView = (ListView) findViewById(MyApplication.getNewId("id",
				"wf_sysinfo_listview"));
		listView.setSelector(MyApplication.getNewId("drawable",
				"wf_listitem_bg"));
		listView.setOnItemClickListener(this);
		mSysInfo = new SysInfoUtil(this.getApplicationContext());
		// The fetch reports back through mHandler; showInfo runs right away on the held list, so
		// rows can appear before the reply.
		mSysInfo.getNewList(mHandler, false);
		showInfo();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SysInfoUtil.GET_SYSINFO_SUCCESS) {
				showInfo();
			}
		}
	};

	/**
	 * The adapter is created only once. Later calls with a non-empty list reuse it, and an empty
	 * or null list leaves any shown rows in place and only shows the no-message toast.
	 */
	public void showInfo() {
		listNotification = mSysInfo.getDefaultList();
		if (adapter == null && listNotification != null
				&& listNotification.size() != 0) {

			adapter = new NotiAdapter(
					this,
					listNotification,
					MyApplication.getNewId("layout", "wf_sysinfo_list_item"),
					new String[] { "title", "time", "state" },
					new int[] {
							MyApplication.getNewId("id", "title"),
							MyApplication.getNewId("id", "time"),
							MyApplication.getNewId("id", "state") }, this);
			listView.setAdapter(adapter);
		} else if (listNotification != null && listNotification.size() != 0) {
			adapter.setListData(listNotification);
			adapter.notifyDataSetChanged();
		} else {
			showToast(getResources().getString(R.string.wf_no_msg));
		}
	}

	void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void OnHeaderClick(View v, int option) {
		switch (option) {
		case HeaderView.OPTION_BACK:
			goBack();
			break;
	
		}
	}

	/**
	 * Back is consumed on ACTION_DOWN and acted on only at ACTION_UP, so one press calls goBack
	 * once; every other key and action goes to the default dispatch.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				flag = true;
			} else {
				flag = super.dispatchKeyEvent(event);
			}
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

				goBack();
				flag = true;
			} else {
				flag = super.dispatchKeyEvent(event);
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	
	}

	/**
	 * Builds one row per NotificationUtil. flagMapKey is read only for its length, so widgetIDs
	 * must have at least as many entries.
	 */
	class NotiAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<NotificationUtil> listData;
		private int layoutID;
		private String[] flagMapKey;
		private int[] widgetIDs;

		Context context;
		SysInfoActivity form;

		public NotiAdapter(Context context, List<NotificationUtil> listData,
				int layoutID, String[] flagMapKey, int[] widgetIDs,
				SysInfoActivity su) {
			this.mInflater = LayoutInflater.from(context);
			this.listData = listData;
			this.layoutID = layoutID;
			this.flagMapKey = flagMapKey;
			this.widgetIDs = widgetIDs;
			this.context = context;
			this.form = su;
		}

		public int getCount() {

			return listData.size();
		}

		public Object getItem(int position) {

			return 0;
		}

		public long getItemId(int position) {

			return 0;
		}

		/**
		 * A new row is inflated on every call and convertView is not reused. Each loop pass fills
		 * whichever of the title, time or state views matches widgetIDs[i].
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = mInflater.inflate(layoutID, null);

			for (int i = 0; i < flagMapKey.length; i++) {
				if (widgetIDs[i] == MyApplication.getNewId("id", "title")) {
					TextView tv = (TextView) view.findViewById(widgetIDs[i]);
					tv.setText(listData.get(position).getNotification()
							.getNoticeTitle());
				}
				if (widgetIDs[i] == MyApplication.getNewId("id", "time")) {
					TextView tv = (TextView) view.findViewById(widgetIDs[i]);
					tv.setText(DateFormat.format("yyyy-MM-dd kk:mm", listData
							.get(position).getNotification().getCreateTime()));
				}
				if (widgetIDs[i] == MyApplication.getNewId("id", "state")) {
					TextView tv = (TextView) view.findViewById(widgetIDs[i]);
					// getState() true means read: the read string in gray; false shows the unread
					// string and color.
					if (listData.get(position).getState()) {

						tv.setText(getResources().getString(
								MyApplication.getNewId("string",
										"wf_sysinfo_read")));
						tv.setTextColor(getResources().getColor(
								MyApplication.getNewId("color",
										"wf_gray_middle")));
					} else {
						tv.setText(getResources().getString(
								MyApplication.getNewId("string",
										"wf_sysinfo_unread")));
						tv.setTextColor(getResources().getColor(
								MyApplication.getNewId("color",
										"wf_sysinfo_unread")));
					}
				}
			}
			return view;
		}

		/**
		 * Restyles the tapped row as read without rebuilding the list; position is not used.
		 */
		public void changeState(View view, int position) {
			TextView tv = (TextView) view.findViewById(MyApplication.getNewId(
					"id", "state"));
			tv.setText(getResources().getString(
					MyApplication.getNewId("string", "wf_sysinfo_read")));
			tv.setTextColor(getResources().getColor(
					MyApplication.getNewId("color", "wf_gray_middle")));
		}

		public void setListData(List<NotificationUtil> listData) {
			this.listData = listData;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The read flag is set and saved through setDefaultList before the detail screen starts,
		// so later calls to getDefaultList return it as read.
		listNotification.get(position).setState(true);
		mSysInfo.setDefaultList(listNotification);
		ActivityNotification an = listNotification.get(position)
				.getNotification();
		String con = an.getNoticeContent();
		String title = an.getNoticeTitle();
		String time = DateFormat.format("yyyy-MM-dd kk:mm",
				listNotification.get(position).getNotification().getCreateTime())
				.toString();

		int type = an.getNoticeType();

		// A null activity id is sent as 0 in the "typeid" extra.
		int typeid = an.getActivityId() == null ? 0 : an
				.getActivityId().intValue();

		Intent intent = new Intent(this, SysInfoDetailActivity.class);

		intent.putExtra("title", title);
		intent.putExtra("content", con);
		intent.putExtra("time", time);
		intent.putExtra("type", type);
		intent.putExtra("typeid", typeid);
		startActivity(intent);

		if (adapter != null) {
			adapter.changeState(view, position);
		}

	}

	/**
	 * Opens the main activity before finishing this one, so back leads there.
	 */
	public void goBack() {
		MyApplication.gotoMainActivity(this);
		this.finish();
	}

}
