/*
 * Shows the games of DIY list ID in a paged list. getData asks Main_Advertisements for the page
 * given by ScrollMore's start and count. The handler passes DIY_LIST replies to ScrollMore, which
 * updates mainlist and the adapter. isScroll keeps the bottom-of-list listener from sending a
 * second request while one is pending. While the screen is resumed, MultiDownloadService holds a
 * MultiDownloadCb bound to the adapter. That callback is cleared on pause and on destroy.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvetro.gc.adapter.GameListViewAdapter;
import com.melvetro.gc.download.MultiDownloadCb;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.Main_Advertisements;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.ScrollMore;
import com.melvetro.gc.widget.SecondTitle;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 精品推荐:推荐列表(DIY列表3,与启动时弹出的推荐列表相同)的游戏,滑到底部时加载下一页,
 * 点击打开游戏详情。
 */
public class WF_BoutiqueRecom_Activity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Id of the DIY list requested from the server on every page load.
	 */
	private final int ID = 3;
	private List<Application> mainlist = new ArrayList<Application>();
	private GameListViewAdapter adapter;
	private ScrollMore scrollMore;
	private SecondTitle mainTitle;
	private ListView lv = null;
	private Context mContext;
	private LoadingDialogUtil ldu = null;
	private boolean isScroll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApplication.JAR_PACKAGE_NAME = this.getPackageName() + ".R";
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.getNewId("layout", "wf_vendor_game_list1"));
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		ldu = new LoadingDialogUtil(this);

		mainTitle = (SecondTitle) findViewById(MyApplication.getNewId("id", "maintitle"));
		mainTitle.setTitle(getResources().getString(MyApplication.getNewId("string", "wf_boutique")));
		mainTitle.setBackListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv = (ListView) findViewById(MyApplication.getNewId("id", "wf_vendor_list"));
		lv.setOnItemClickListener(this);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 已经滑动到最后一项,并且当前没有在加载
				if (view.getLastVisiblePosition() == view.getCount() - 1 && !isScroll) {
					isScroll = true;
					getData(true);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		adapter = new GameListViewAdapter(mContext, lv, mainlist);
		// ScrollMore shares mainlist and the adapter with the list. It also supplies the paging
		// start and count that getData sends.
		scrollMore = new ScrollMore(mContext, lv, adapter, mainlist);
		lv.setAdapter(adapter);

		getData(false);
	}

	@Override
	public void onPause() {
		// Pairs with onResume: the callback bound to this adapter is set on resume and cleared
		// here and in onDestroy.
		MultiDownloadService.setDownload(null);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MultiDownloadService.setDownload(new MultiDownloadCb(this, adapter));
		if (adapter != null) {
			// Redraws the rows so download states that changed while the screen was away are
			// shown.
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		MultiDownloadService.setDownload(null);
		super.onDestroy();
	}

	/**
	 * flag 为 true 时是滑动加载,不显示加载对话框
	 */
	private void getData(boolean flag) {
		if (!flag)
			ldu.show(MyApplication.getNewId("string", "wf_loading_wait"));
		Main_Advertisements adv = new Main_Advertisements(mContext);
		// A new Main_Advertisements is created for each request, and the reply comes back through
		// mHandler.
		adv.getDIYAppListById(ID, mHandler, scrollMore.getStart(), scrollMore.getEv_count());
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == Main_Advertisements.DIY_LIST) {
				scrollMore.updateListViewForApp((List<Application>) msg.obj);
			}
			// 包括 ERROR 在内的任何回复之后都允许再次加载
			isScroll = false;
			ldu.hide();
		}
	};

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// 列表底部的"加载更多"不是游戏
		if (position < mainlist.size()) {
			GameDetail gd = new GameDetail(this);
			gd.goGameDetailto(mainlist.get(position));
		}
	}
}
