/*
 * Lists past activities page by page and opens the winner list for the tapped one. getData asks
 * Activites for a page using the start and page size tracked by ScrollMore, and the result is
 * posted to the handler. The handler hands the page to ScrollMore, which shares the adapter's
 * list, and clears isScroll. Only the first load shows the loading dialog; loads triggered by
 * scrolling do not.
 */
package com.melvetro.gc.activity;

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

import com.melvetro.gc.adapter.OldActivitesAdapter;
import com.melvetro.gc.utils.Activites;
import com.melvetro.gc.utils.Comments;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.ScrollMore;
import com.privaria.easyplay.bean.v1_9_3.Activity;

import java.util.ArrayList;
import java.util.List;

public class WF_NameList_Activity extends BaseActivity {

	private List<Activity> old_activity_list = new ArrayList<Activity>();
	private List<Activity> temp_list = new ArrayList<Activity>();
	private OldActivitesAdapter adapter;
	private ListView wf_activity_list;
	private LoadingDialogUtil ldu;
	private Context mContext;
	private Activites activites;
	private ScrollMore scrollMore;

	private boolean isScroll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// getParent() returns the embedding activity, and the dialog, adapter, ScrollMore and
		// toasts all use it as their context, so this screen expects to run embedded in another
		// activity.
		mContext = getParent();

		setContentView(MyApplication.getNewId("layout",
				"wf_namelist_activity"));

		wf_activity_list = (ListView) findViewById(MyApplication.getNewId(
				"id", "wf_name_list"));
		
		wf_activity_list.setSelector(MyApplication.getNewId(
				"drawable", "wf_listitem_bg"));
		wf_activity_list.setDivider(null);
		
		ldu = new LoadingDialogUtil(mContext);
		wf_activity_list
				.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Requests the next page when scrolling changes state with the last row
						// visible. isScroll blocks repeat requests until code 803 or 1000 clears it.
						if (view.getLastVisiblePosition() == view.getCount() - 1
								&& !isScroll) {
							isScroll = true;
							getData(true);
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

					}

				});

		// The position indexes old_activity_list, which the adapter and ScrollMore hold as the
		// same list instance; a bad index is caught and the tap is ignored.
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent;
				try {
					intent = new Intent();
					intent.setClass(WF_NameList_Activity.this,
							WF_WinnerList_Activity.class);
					int activity_id = old_activity_list.get(arg2).getId();
					intent.putExtra("activity_id", activity_id);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		wf_activity_list.setOnItemClickListener(listener);
		adapter = new OldActivitesAdapter(mContext, old_activity_list,
				wf_activity_list);
		scrollMore = new ScrollMore(mContext, wf_activity_list, adapter,
				old_activity_list);
		wf_activity_list.setAdapter(adapter);

		activites = new Activites(mContext);

		getData(false);

	}

	/**
	 * flag is false only for the initial load, which alone shows the loading dialog.
	 */
	void getData(boolean flag) {

		if (!flag) {
			ldu.show(MyApplication.getNewId("string", "wf_loading"));
		}
		int start = scrollMore.getStart();
		int ev_activity = scrollMore.getEv_activity();
		activites.getActivity_ed(handler, start, ev_activity);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// ldu.hide() runs after every message, including codes matched by neither case.
			switch (msg.what) {
			case Activites.ACTIVITY_CLOSE:
				// past activities loaded
				temp_list = (List<Activity>) msg.obj;
				scrollMore.updateListViewForMyActivity(temp_list, 1);
				isScroll = false;
				break;

			case Comments.COMMENT_ERROR:
				// query failed
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								MyApplication.getNewId("string",
										"wf_query_retry")), Toast.LENGTH_SHORT)
						.show();
				isScroll = false;
				break;
			}

			ldu.hide();

		}
	};
}
