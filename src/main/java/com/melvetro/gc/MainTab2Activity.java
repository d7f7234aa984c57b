/*
 * Shows a hot-apps list with a header of ad slots, loading both over the network on worker
 * threads. A REFRESH message comes from MainActivity through the shared handler list or from the
 * wait layout's refresh button, and it fetches the banner data first. REFRESH_AD then builds the
 * adapter, ScrollMore and header once, and building the header starts the first list page. Worker
 * threads report results only as mHandler messages (REFRESH_AD, REFRESH_LIST, ERROR, APP), so
 * views change on the main thread. isScroll stops a second page request while one is pending, and
 * the download callback is bound only while the tab is resumed.
 */
package com.melvetro.gc;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.activity.BaseActivity;
import com.melvetro.gc.activity.GameColumeActivity;
import com.melvetro.gc.activity.WF_ActivityPlace_Activity;
import com.melvetro.gc.adapter.GameListViewAdapter;
import com.melvetro.gc.download.MultiDownloadCb;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.Main_Advertisements;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.NetWorkIsConnect;
import com.melvetro.gc.utils.ScrollMore;
import com.melvetro.gc.utils.StatisticsUtil;
import com.melvetro.gc.widget.WaitLayout;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.ShutterContent;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.List;

/**
 * 最热列表及轮播广告
 */
public class MainTab2Activity extends BaseActivity {
	private Context mContext;
	private LoadingDialogUtil ldu;
	private StatisticsUtil su;
	/**
	 * Backing list given to both the adapter and ScrollMore. Row clicks index it with an offset of
	 * one because the ad header takes list position 0.
	 */
	private List<Application> mainlist = new ArrayList<Application>();
	/**
	 * 刷新列表消息
	 */
	private final int REFRESH_LIST = 1;
	/**
	 * 刷新广告消息
	 */
	private final int REFRESH_AD = 3;
	/**
	 * 错误提示
	 */
	private final int ERROR = 2;
	/**
	 * 列表视图
	 */
	private ListView lv = null;
	/**
	 * 管理加载数据与滚动更新数据
	 */
	private ScrollMore scrollMore;
	/**
	 * 加载更多的数据
	 */
	private List<Application> temp_list = new ArrayList<Application>();
	/**
	 * 是否正在上划加载更多
	 */
	private boolean isScroll = false;
	/**
	 * 加载列表的动画
	 */
	private WaitLayout waitLayout;
	/**
	 * 轮播广告的数据
	 */
	private List<ShutterContent> scArrayList = new ArrayList<ShutterContent>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay2);
		mContext = this;
		// Inserts this tab's handler at index 1 of MainActivity.handlers (MainTab3Activity uses
		// index 2), so messages such as REFRESH and SETADAPTER can reach this tab from outside.
		MainActivity.handlers.add(1, mHandler);
		su = new StatisticsUtil(mContext);
		ldu = new LoadingDialogUtil(mContext);
		waitLayout = (WaitLayout) findViewById(R.id.waitlayout);
		lv = (ListView) findViewById(R.id.listView);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap on the header gives position 0 and index -1. The resulting exception is
				// caught here, so nothing opens.
				try {
					// 减去列表头部的广告视图
					Application app = mainlist.get(position - 1);
					GameDetail gd = new GameDetail(mContext);
					gd.goGameDetailto(app);
					su.addStatisticsRecord(app.getId(), 2, 8);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		waitLayout.setRefreshBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The refresh button runs the same path as the first load: REFRESH fetches the banner
				// data, and the list follows from there (only the list once the header is on it).
				mHandler.sendEmptyMessage(MainActivity.REFRESH);
			}
		});
	}

	/**
	 * Created in a field initializer of the activity, so it runs on the main looper. The worker
	 * threads in this class post here and never touch views themselves.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_LIST) {
				waitLayout.hide();
				ldu.hide();
				// The worker assigns temp_list before it sends REFRESH_LIST, so the page handed to
				// ScrollMore is the one just fetched. Clearing isScroll afterwards lets the next
				// scroll to the bottom ask for another page.
				scrollMore.updateListViewForApp(temp_list);
				isScroll = false;
			} else if (msg.what == ERROR) {
				// Clearing isScroll here as well lets a later bottom scroll retry after a failed
				// page.
				waitLayout.error();
				ldu.hide();
				isScroll = false;
			} else if (msg.what == MainActivity.REFRESH) {
				ldu.show(R.string.wf_loading);
				getAdData();
			} else if (msg.what == REFRESH_AD) {
				// A refresh after a failed list load: the header and adapter are in place already.
				if (scrollMore != null) {
					getData(false);
					return;
				}
				// Reached only on the first successful banner fetch. The adapter and ScrollMore
				// are both given the same mainlist.
				adapter = new GameListViewAdapter(mContext, lv, mainlist);
				scrollMore = new ScrollMore(mContext, lv, adapter, mainlist);
				// The header is added before setAdapter, as ListView requires on older Android
				// versions. getAdView also binds the ad slots and starts the first page load.
				lv.addHeaderView(getAdView());
				lv.setAdapter(adapter);
				lv.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Fires on every scroll-state change while the last row is visible, where
						// getCount includes the header. isScroll keeps repeated state changes from
						// queuing duplicate requests until REFRESH_LIST, ERROR or the offline path
						// clears it.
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
			} else if (msg.what == Main_Advertisements.APP) {
				// Reply to a type-2 banner tap: Main_Advertisements delivers the fetched
				// Application in msg.obj.
				ldu.hide();
				Application app = (Application) msg.obj;
				GameDetail gd = new GameDetail(mContext);
				gd.goGameDetailto(app);
			}else if(msg.what == MainActivity.SETADAPTER){
				// Rebinds the download callback to this tab's adapter, as onResume does. adapter
				// is still null before the first REFRESH_AD, hence the check.
				MultiDownloadService.setDownload(new MultiDownloadCb(mContext, adapter));
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
			}
		}
	};

	/**
	 * 设置界面的轮播图片
	 * 
	 * @param view
	 */
	protected void setAd(View view) {
		// With two or three entries, entry 1 is appended once more, so size 2 becomes 3 and size 3
		// becomes 4. Sizes 0, 1 and 4 or more are left unchanged.
		if (scArrayList.size() > 1 && scArrayList.size() < 4) {
			scArrayList.add(scArrayList.get(1));
		}
		final ImageView iv = (ImageView) view.findViewById(R.id.tab2adiv);
		TableRow tab2play1 = (TableRow) view.findViewById(R.id.tab2play1);
		TableRow tab2play2 = (TableRow) view.findViewById(R.id.tab2play2);
		TableRow tab2play3 = (TableRow) view.findViewById(R.id.tab2play3);

		TextView tab2adtv1 = (TextView) view.findViewById(R.id.tab2adtv1);
		TextView tab2adtv2 = (TextView) view.findViewById(R.id.tab2adtv2);
		TextView tab2adtv3 = (TextView) view.findViewById(R.id.tab2adtv3);
		final ImageView tab2adiv1 = (ImageView) view.findViewById(R.id.tab2adiv1);
		final ImageView tab2adiv2 = (ImageView) view.findViewById(R.id.tab2adiv2);
		final ImageView tab2adiv3 = (ImageView) view.findViewById(R.id.tab2adiv3);
		// The three row labels come from entries 1 to 3, while entry 0 feeds the large banner
		// image. A missing index stops the remaining labels but not the image loads below.
		try {
			if (scArrayList != null && scArrayList.size() > 0) {
				tab2adtv1.setText(scArrayList.get(1).getLable());
				tab2adtv2.setText(scArrayList.get(2).getLable());
				tab2adtv3.setText(scArrayList.get(3).getLable());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each image slot has its own try, so a missing entry leaves only that slot empty. A
		// drawable that loadDrawable returns at once is applied immediately, and the callback
		// applies one delivered later.
		try {
			String url = "http://203.0.113.10/weifeng/";
			Drawable cacheImage = MultiDownloadService.getImageLoader().loadDrawable(iv,
					url + scArrayList.get(0).getPicName(),
					new ImageLoader.ImageCallback() {
						
						@Override
						public void iamgeLoaded(ImageView imageView,
								Drawable imageDrawable, String imageString) {
							// The banner takes the drawable as its background, while the three
							// small slots use setImageDrawable.
							iv.setBackgroundDrawable(imageDrawable);
						}
					});
			if (cacheImage != null) {
				iv.setBackgroundDrawable(cacheImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String url = "http://203.0.113.10/weifeng/";
			Drawable cacheImage = MultiDownloadService.getImageLoader().loadDrawable(tab2adiv1,
					url + scArrayList.get(1).getPicName(),
					new ImageLoader.ImageCallback() {
						
						@Override
						public void iamgeLoaded(ImageView imageView,
								Drawable imageDrawable, String imageString) {
							tab2adiv1.setImageDrawable(imageDrawable);
						}
					});
			if (cacheImage != null) {
				tab2adiv1.setImageDrawable(cacheImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			String url = "http://203.0.113.10/weifeng/";
			Drawable cacheImage = MultiDownloadService.getImageLoader().loadDrawable(tab2adiv2,
					url + scArrayList.get(2).getPicName(),
					new ImageLoader.ImageCallback() {
						
						@Override
						public void iamgeLoaded(ImageView imageView,
								Drawable imageDrawable, String imageString) {
							tab2adiv2.setImageDrawable(imageDrawable);
						}
					});
			if (cacheImage != null) {
				tab2adiv2.setImageDrawable(cacheImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			String url = "http://203.0.113.10/weifeng/";
			Drawable cacheImage = MultiDownloadService.getImageLoader().loadDrawable(tab2adiv3,
					url + scArrayList.get(3).getPicName(),
					new ImageLoader.ImageCallback() {
						
						@Override
						public void iamgeLoaded(ImageView imageView,
								Drawable imageDrawable, String imageString) {
							tab2adiv3.setImageDrawable(imageDrawable);
						}
					});
			if (cacheImage != null) {
				tab2adiv3.setImageDrawable(cacheImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The three rows open GameColumeActivity for entries 1, 2 and 3, passing each entry's
		// label and association id. If the entry is missing, the caught exception makes the tap do
		// nothing.
		tab2play1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setClass(mContext, GameColumeActivity.class);
					intent.putExtra("GameType", scArrayList.get(1).getLable());
					intent.putExtra("GameId",
							scArrayList.get(1).getAssociationId());
					startActivity(intent);
					// 统计广告点击量
					su.addStatisticsRecord(scArrayList.get(1)
							.getAssociationId(), 4, 8);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tab2play2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setClass(mContext, GameColumeActivity.class);
					intent.putExtra("GameType", scArrayList.get(2).getLable());
					intent.putExtra("GameId",
							scArrayList.get(2).getAssociationId());
					startActivity(intent);
					// 统计广告点击量
					su.addStatisticsRecord(scArrayList.get(2)
							.getAssociationId(), 4, 8);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tab2play3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setClass(mContext, GameColumeActivity.class);
					intent.putExtra("GameType", scArrayList.get(3).getLable());
					intent.putExtra("GameId",
							scArrayList.get(3).getAssociationId());
					startActivity(intent);
					// 统计广告点击量
					su.addStatisticsRecord(scArrayList.get(3)
							.getAssociationId(), 4, 8);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The content type picks the target. Type 1 opens WF_ActivityPlace_Activity
					// with the association id, type 2 fetches the app in the background, and type
					// 4 opens a column page keyed by the entry's own id, not its association id.
					// Any other type does nothing.
					int type = scArrayList.get(0).getContentType();
					Intent intent = new Intent();
					if (type == 1) {
						int activity_id = scArrayList.get(0)
								.getAssociationId();
						intent.setClass(mContext,
								WF_ActivityPlace_Activity.class);
						intent.putExtra("activity_id", activity_id);
						startActivity(intent);
						// 统计广告点击量
						su.addStatisticsRecord(activity_id,
								1, 8);
					} else if (type == 2) {
						// Type 2 opens no page directly. The app is fetched in the background, and
						// the detail page opens when message APP comes back.
						int app_id = scArrayList.get(0)
								.getAssociationId();
						ldu.show(MyApplication.getNewId("string", "wf_loading"));
						Main_Advertisements adv = new Main_Advertisements(
								mContext);
						adv.getAdvApp(app_id, mHandler);
						// 统计广告点击量
						su.addStatisticsRecord(app_id, 2, 8);
					} else if (type == 4) {
						intent.setClass(mContext, GameColumeActivity.class);
						intent.putExtra("GameType", scArrayList.get(0)
								.getLable());
						intent.putExtra("GameId", scArrayList.get(0).getId());
						startActivity(intent);
						// 统计广告点击量
						su.addStatisticsRecord(
								scArrayList.get(0).getId(),
								4, 8);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onPause() {
		// Clears the shared download callback while the tab is hidden. onResume installs a fresh
		// one bound to the current adapter.
		MultiDownloadService.setDownload(null);
		super.onPause();
	}

	@Override
	public void onResume() {
		// adapter stays null until the first REFRESH_AD, so the callback may be created without
		// one. The null check guards the redraw.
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
	
	
	/**
	 * 加载轮播图片的链接地址
	 */
	private void getAdData() {
		// The network check runs on the calling thread. With no network, ERROR is sent at once and
		// no thread starts.
		if (!NetWorkIsConnect.theNetIsOK(getApplicationContext())) {
			mHandler.sendEmptyMessage(ERROR);
			return;
		} else {
			new Thread() {
				public void run() {
					try {
						EasyPlayService easyplaySvr = EasyPlayService
								.getEasyPlayService(MyApplication.CHANNEL_ID);
						// scArrayList is replaced from this worker thread. The handler reads it
						// only after REFRESH_AD, which is sent after the assignment. A null result
						// or any exception becomes ERROR.
						scArrayList = easyplaySvr.getShutterContent();
						if (scArrayList != null) {
							Message msg = new Message();
							msg.what = REFRESH_AD;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = ERROR;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(ERROR);
					}
				}
			}.start();
		}
	}

	/**
	 * 加载列表的数据信息
	 * 
	 * @param flag
	 */
	private void getData(final boolean flag) {
		// Offline, the load is skipped with a toast and isScroll is reset. Unlike getAdData, no
		// ERROR message is sent, so the wait layout keeps its current state.
		if (!NetWorkIsConnect.theNetIsOK(getApplicationContext())) {
			Toast.makeText(getApplication(),
					MyApplication.getNewId("string", "wf_query_retry"),
					Toast.LENGTH_LONG).show();
			isScroll = false;
		} else {
			// start and count are read from ScrollMore on the calling thread before the worker
			// starts, so the request uses the paging state at the moment it was asked for.
			final int start = scrollMore.getStart();
			final int ev_count = scrollMore.getEv_count();
			new Thread() {
				public void run() {
					try {
						EasyPlayService easyplaySvr = EasyPlayService
								.getEasyPlayService(MyApplication.CHANNEL_ID);
						// A null page or an exception ends in ERROR, while an empty page still
						// goes through REFRESH_LIST.
						temp_list = easyplaySvr.getHotestApps(start, ev_count);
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

	
	/**
	 * Inflates the header, binds it to the current scArrayList, then requests the first page. It
	 * is called once, from the first REFRESH_AD.
	 */
	private View getAdView(){
		View view = View.inflate(mContext, R.layout.wf_tab2listheader, null);
		setAd(view);
		getData(false);
		return view;
	}
	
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

	/**
	 * 列表数据适配器
	 */
	private GameListViewAdapter adapter = null;
}
