/*
 * Lists ongoing activities one page at a time. getData asks Activites for ev_activity items
 * starting at start. The handler appends the reply, moves start forward and clears isScroll. The
 * scroll listener asks for the next page when the last row is visible and no request is pending. A
 * short page removes the listener, so nothing more is loaded. Row 0 belongs to the adapter's
 * lottery entry, so list positions are shifted by one when a detail page is opened.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.melvetro.gc.adapter.NewActivitesAdapter;
import com.melvetro.gc.utils.Activites;
import com.melvetro.gc.utils.Comments;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部活动(MainTab4Activity 的第二个标签页):正在进行的活动,滑到底部时加载下一页。
 * 第0行是幸运抽奖,打开领奖页面;其余行打开活动详情。
 */
public class WF_ActivityList_Activity extends Activity {

	private ListView wf_activity_list;
	private NewActivitesAdapter adapter;
	private Context mContext;
	private Activites activites;
	private LoadingDialogUtil ldu;
	private List<com.privaria.easyplay.bean.v1_9_3.Activity> activity_list = new ArrayList<com.privaria.easyplay.bean.v1_9_3.Activity>();

	private boolean isScroll = false;
	private int start = 0;// 已加载的活动个数
	private final int ev_activity = 10;// 每次加载的活动个数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.getNewId("layout", "wf_activitylist_activity"));
		// 嵌在标签页中,对话框和跳转使用父Activity
		mContext = getParent() != null ? getParent() : this;

		wf_activity_list = (ListView) findViewById(MyApplication.getNewId("id", "wf_activity_list"));
		wf_activity_list.setSelector(MyApplication.getNewId("drawable", "wf_listitem_bg"));
		wf_activity_list.setDivider(null);
		// Activites and the loading dialog are built with mContext. When this page is hosted in a
		// tab, they are bound to the parent activity.
		activites = new Activites(mContext);
		ldu = new LoadingDialogUtil(mContext);

		wf_activity_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// isScroll 在收到 802 之前阻止重复请求
				if (view.getLastVisiblePosition() == view.getCount() - 1 && !isScroll) {
					isScroll = true;
					getData(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		wf_activity_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				if (arg2 == 0) {
					// 幸运抽奖
					intent.setClass(mContext, WF_AcquirePrize_Activity.class);
				} else {
					// 第0行是抽奖行,活动从第1行开始
					intent.setClass(mContext, WF_ActivityPlace_Activity.class);
					// Example: tapping row 3 opens activity_list.get(2).
					intent.putExtra("activity_id", activity_list.get(arg2 - 1).getId().intValue());
				}
				startActivity(intent);
			}
		});

		adapter = new NewActivitesAdapter(mContext, wf_activity_list, activity_list);
		wf_activity_list.setAdapter(adapter);

		getData(false);
	}

	/**
	 * flag 为 true 时是滑动加载,不显示加载对话框
	 */
	void getData(boolean flag) {
		// The dialog is shown only for the first load. ldu.hide() in the handler still runs after
		// every reply.
		if (!flag) {
			ldu.show(MyApplication.getNewId("string", "wf_loading"));
		}
		activites.getActivity_ing(handler, start, ev_activity);
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Activites.ACTIVITY_OPEN:
				List<com.privaria.easyplay.bean.v1_9_3.Activity> temp_list = (List<com.privaria.easyplay.bean.v1_9_3.Activity>) msg.obj;
				activity_list.addAll(temp_list);
				// start counts the items actually received, so the next request begins right after
				// them. Example: after two full pages start is 20, and the next request asks from
				// 20.
				start += temp_list.size();
				// 不足一页说明已经没有更多活动,不再滑动加载
				if (temp_list.size() < ev_activity) {
					// With ev_activity at 10, a reply of 7 items removes the listener for good. A
					// reply of exactly 10 keeps it, so a later empty reply is what stops loading.
					wf_activity_list.setOnScrollListener(null);
				}
				adapter.notifyDataSetChanged();
				isScroll = false;
				break;
			case Comments.COMMENT_ERROR:
				// 查询失败
				Toast.makeText(mContext,
						mContext.getResources().getString(MyApplication.getNewId("string", "wf_query_retry")),
						Toast.LENGTH_SHORT).show();
				// Clearing the flag lets the user retry by scrolling to the bottom again.
				isScroll = false;
				break;
			}
			// Runs for every message, including types not handled above.
			ldu.hide();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// 抽奖行显示的积分可能已经变化
		adapter.notifyDataSetChanged();
	}
}
