/*
 * Shows the newest top list in a paged ListView with no header, and registers mHandler at index 2
 * of MainActivity.handlers. A REFRESH message, sent from outside or by the wait layout's refresh
 * button, triggers a page load. getData reads the paging window from ScrollMore and fetches on a
 * worker thread. It answers with REFRESH_LIST or ERROR, which the handler applies on the main
 * thread. The download callback is bound to the adapter only while the tab is resumed.
 */
package com.melvetro.gc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvetro.gc.activity.BaseActivity;
import com.melvetro.gc.adapter.GameListViewAdapter;
import com.melvetro.gc.download.MultiDownloadCb;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.NetWorkIsConnect;
import com.melvetro.gc.utils.ScrollMore;
import com.melvetro.gc.utils.StatisticsUtil;
import com.melvetro.gc.widget.WaitLayout;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新排行列表
 */
public class MainTab3Activity extends BaseActivity {
	private StatisticsUtil su;
	private LoadingDialogUtil ldu;
	private Context mContext;
	private List<Application> mainlist = new ArrayList<Application>();
	private final int REFRESH_LIST = 1;
	private final int ERROR = 2;
	private ListView lv = null;
	private ScrollMore scrollMore;
	private List<Application> temp_list = new ArrayList<Application>();
	private boolean isScroll = false;
	private WaitLayout waitLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay3);
		mContext = this;
		su = new StatisticsUtil(mContext);
		MainActivity.handlers.add(2, mHandler);
		waitLayout = (WaitLayout) findViewById(R.id.waitlayout);
		lv = (ListView) findViewById(R.id.listView);
		ldu = new LoadingDialogUtil(mContext);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// With no header on this list, the row position indexes mainlist directly.
				Application app = mainlist.get(position);
				GameDetail gd = new GameDetail(mContext);
				gd.goGameDetailto(app);
				su.addStatisticsRecord(app.getId(), 2, 9);
			}
		});
		// Unlike MainTab2Activity, the list is set up at once. Nothing is fetched here, and the
		// first page loads when message REFRESH arrives.
		adapter = new GameListViewAdapter(mContext, lv, mainlist);
		scrollMore = new ScrollMore(this, lv, adapter, mainlist);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same bottom-of-list trigger as the hot list. isScroll blocks a second request
				// until REFRESH_LIST clears it.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& !isScroll) {
					isScroll = true;
					getData(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		waitLayout.setRefreshBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(MainActivity.REFRESH);
			}
		});
	}

	/**
	 * Created in a field initializer, so it runs on the main looper. The worker in getData only
	 * posts messages here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_LIST) {
				waitLayout.hide();
				ldu.hide();
				// The worker assigns temp_list before it sends REFRESH_LIST, so this is the page
				// just fetched.
				scrollMore.updateListViewForApp(temp_list);
				isScroll = false;
			} else if (msg.what == ERROR) {
				waitLayout.error();
				ldu.hide();
			} else if (msg.what == MainActivity.REFRESH) {
				// REFRESH makes the same getData(true) call as a bottom scroll. Which page is
				// requested depends on ScrollMore's current start.
				ldu.show(R.string.wf_loading);
				getData(true);
			} else if (msg.what == MainActivity.SETADAPTER) {
				// Rebinds the download callback to this tab's adapter, matching onResume.
				MultiDownloadService.setDownload(new MultiDownloadCb(mContext, adapter));
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
			}
		}
	};

	public class listInfo {
		String item_pkname;
		String item_gname;
		String item_duri;
		String item_gAPKname;
		String item_icouri;
		String item_size;
		int state;
		long item_position;
	}

	private GameListViewAdapter adapter = null;

	@Override
	public void onPause() {
		// Clears the shared download callback while the tab is hidden. onResume binds a new one to
		// the adapter.
		MultiDownloadService.setDownload(null);
		super.onPause();
	}

	@Override
	public void onResume() {
		MultiDownloadService.setDownload(new MultiDownloadCb(mContext, adapter));
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		MultiDownloadService.setDownload(null);
		super.onDestroy();
	}

	private void getData(final boolean flag) {
		// Offline, ERROR is sent at once, so the wait layout switches to its error state.
		if (!NetWorkIsConnect.theNetIsOK(getApplicationContext())) {
			mHandler.sendEmptyMessage(ERROR);
		} else {
			// start and count are taken from ScrollMore on the calling thread before the worker
			// starts.
			final int start = scrollMore.getStart();
			final int ev_count = scrollMore.getEv_count();
			new Thread() {
				public void run() {
					try {
						EasyPlayService easyplaySvr = EasyPlayService
								.getEasyPlayService(MyApplication.CHANNEL_ID);
						// A null list or any exception is reported as ERROR. An empty list still
						// goes through REFRESH_LIST.
						temp_list = easyplaySvr.getLatestTopNList(null, start,
								ev_count);
						if (temp_list != null) {
							Message msg = new Message();
							msg.what = REFRESH_LIST;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = ERROR;
							mHandler.sendMessage(msg);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = ERROR;
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		}
	}
}
