/*
 * Shows a paged list of games whose source depends on the "GameType" extra: -1, -2 and -3 ask
 * Main_Advertisements for NET, PAY and PC lists, -4 for a DIY list chosen by "diyid", and any
 * other value calls EasyPlayService on a worker thread. Each reply comes back to mHandler, which
 * hands the page to ScrollMore to show, clears isScroll and hides the loading dialog. The scroll
 * listener asks for the next page when the last row is visible and no load is running, and
 * ScrollMore supplies the start and count of each request. Download callbacks are tied to the
 * adapter while the activity is resumed.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.melvetro.gc.adapter.GameListViewAdapter;
import com.melvetro.gc.adapter.GameListViewForPayGameAdapter;
import com.melvetro.gc.download.MultiDownloadCb;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.Main_Advertisements;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.NetWorkIsConnect;
import com.melvetro.gc.utils.ScrollMore;
import com.melvetro.gc.utils.StatisticsUtil;
import com.melvetro.gc.widget.SecondTitle;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.List;

public class TopGameListActivity extends Activity implements AdapterView.OnItemClickListener
{
	
	private static final String TAG = "RankHotGamesActivity";

	private BaseAdapter adapter;
	private ScrollMore scrollMore;
	private List<Application> mainlist = new ArrayList<Application>();
	private SecondTitle mainTitle;
	private int mGameType = 0;
	private Context mContext;

	private final int REFRESH_LIST = 1;
	private final int ERROR = 2;
	private ListView lv = null;
	String gameTitle = "";
	LoadingDialogUtil ldu = null;
	
	private StatisticsUtil su;
	/**
	 * True from a scroll-triggered request until mHandler handles the reply, so reaching the end
	 * again does not start a second load.
	 */
	private boolean isScroll = false;
	/**
	 * Holds the latest page. The worker thread in getData writes it before posting REFRESH_LIST,
	 * and other messages carry the page in msg.obj.
	 */
	private List<Application> temp_list = new ArrayList<Application>();

	protected void onCreate(Bundle savedInstanceState)
	{
		
		MyApplication.JAR_PACKAGE_NAME = this.getPackageName() + ".R";
		// Read before super.onCreate; these fields are only used further down in this method.
		mGameType = getIntent().getIntExtra("GameType", 0);
		gameTitle = this.getIntent().getStringExtra("GameTitle");
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.getNewId("layout", "wf_vendor_game_list1"));
		mContext = this;
		su = new StatisticsUtil(mContext);
		MyApplication.getInstance().addActivity(this);
		ldu = new LoadingDialogUtil(this);
		mainTitle = (SecondTitle) findViewById(MyApplication.getNewId("id", "maintitle"));
		mainTitle.setTitle(gameTitle);
		mainTitle.setBackListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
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
		// 给listview设置滑动监听事件
		lv.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// 已经滑动到最后一项，并且当前没有在加载
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& !isScroll)
				{

					isScroll = true;

					getDataByType(mGameType, true);

				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{

			}
		});

		// 声明一个适配器

		adapter = new GameListViewAdapter(this, lv, mainlist);
		// Type -2 needs the paid-game adapter, and ScrollMore is built with a cast matching the
		// adapter chosen, so the two branches must stay paired.
		if (mGameType == -2)
		{
			adapter = new GameListViewForPayGameAdapter(mContext, lv, mainlist);
			scrollMore = new ScrollMore(mContext, lv,
					(GameListViewForPayGameAdapter) adapter, mainlist);
		} else
		{

			adapter = new GameListViewAdapter(mContext, lv, mainlist);
			scrollMore = new ScrollMore(mContext, lv, (GameListViewAdapter) adapter,
					mainlist);
		}

	
		lv.setAdapter(adapter);

		getDataByType(mGameType, false);

	}

	@Override
	public void onPause()
	{
		MultiDownloadService.setDownload(null);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// Download progress is sent to the adapter only while resumed; onPause and onDestroy clear
		// the callback, and the refresh here shows changes made while paused.
		MultiDownloadService.setDownload(new MultiDownloadCb(this, adapter));

		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		MultiDownloadService.setDownload(null);
		super.onDestroy();
	}

	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			
			// REFRESH_LIST comes from getData, whose thread has already stored the page in
			// temp_list, so only the other messages copy msg.obj.
			if(msg.what != REFRESH_LIST){
			
				temp_list = (List<Application>) msg.obj;
			
			}
			
			switch (msg.what)
			{
				
				case REFRESH_LIST:
				case Main_Advertisements.NETGAMEAPP_LIST:
				case Main_Advertisements.PCGAMEAPP_LIST:
				case Main_Advertisements.DIY_LIST:
					scrollMore.updateListViewForApp(temp_list);
					break;

				// Paid-game pages go through ScrollMore's paid-app update, which matches the
				// adapter built for type -2.
				case Main_Advertisements.PAYGAMEAPP_LIST:
					scrollMore.updateListViewForPayApp(temp_list);
				default:
					break;

			}         
			// Done for every message, errors included, so a failed load still ends and the next
			// scroll to the bottom can retry.
			isScroll = false;
			ldu.hide();
		}
	};

	private void getData()
	{
		String msgStr = "";
		// With no network, a toast is shown and no request is sent; ERROR ends the load.
		if (!NetWorkIsConnect.theNetIsOK(this.getApplicationContext()))
		{
			msgStr = getResources().getString(
					MyApplication.getNewId("string", "wf_query_retry"));

			Toast.makeText(this.getApplication(), msgStr, Toast.LENGTH_LONG).show();
			mHandler.sendEmptyMessage(ERROR);

		} else
		{
			// Copied into finals before the thread starts so the request uses the paging values of
			// this call.
			final int start = scrollMore.getStart();
			final int ev_count = scrollMore.getEv_count();
			new Thread()
			{
				public void run()
				{

					try
					{
						EasyPlayService easyplaySvr = EasyPlayService
								.getEasyPlayService(MyApplication.CHANNEL_ID);
						// Only type 0 asks for the latest top-N list; every other type that
						// reaches here asks for the hottest apps.
						if (mGameType == 0)
						{
							temp_list = easyplaySvr.getLatestTopNList(null, start,
									ev_count);
						} else
						{
							temp_list = easyplaySvr.getHotestApps(start, ev_count);
						}

						// A null result and a thrown exception both end as ERROR, so the dialog is
						// hidden either way.
						if (temp_list != null)
						{
							Message msg = new Message();
							msg.what = REFRESH_LIST;
							mHandler.sendMessage(msg);
						} else
						{
							Message msg = new Message();
							msg.what = ERROR;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e)
					{
						e.printStackTrace();
						
						Message msg = new Message();
						msg.what = ERROR;
						mHandler.sendMessage(msg);

					}
				}
			}.start();
		}
	}

	
	public class listInfo
	{
		String item_gname;
		String item_gAPKname;
		String item_icouri;
		String item_duri;
		String item_size;
		String item_pkname;
		int state;
		long item_position;

	}

	
	/**
	 * Opens the detail screen for the tapped game. A statistics record is added only for types -3
	 * and -4, each with its own code.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		Application app = mainlist.get(position);
		GameDetail gd = new GameDetail(this);
		gd.goGameDetailto(app);

		if (mGameType == -3)
			su.addStatisticsRecord(app.getId(), 2, 5);
		else if (mGameType == -4)
		{
			su.addStatisticsRecord(app.getId(), 2, 17);
		}
		
	}

	
	/**
	 * flag is true for scroll-triggered pages, which load without the blocking dialog; the first
	 * load shows it. The parameter hides the field of the same name, and getData reads the field.
	 */
	private void getDataByType(int mGameType, boolean flag)
	{
		if (!flag)
			ldu.show(MyApplication.getNewId("string", "wf_loading_wait"));
		final int start = scrollMore.getStart();
		final int ev_count = scrollMore.getEv_count();
		Main_Advertisements adv = new Main_Advertisements(mContext);
		if (mGameType == -1)
		{
			adv.getFamousGameMoreAppList(Main_Advertisements.NET, mHandler, start, ev_count);

		} else if (mGameType == -2)
		{
			adv.getFamousGameMoreAppList(Main_Advertisements.PAY, mHandler, start, ev_count);
		} else if (mGameType == -3)
		{
			adv.getFamousGameMoreAppList(Main_Advertisements.PC, mHandler, start, ev_count);
		} 
		else if (mGameType == -4) 
		{
			// diy专题
			int id = this.getIntent().getIntExtra("diyid", -1);
			adv.getDIYAppListById(id, mHandler, start, ev_count);
		}else
		{
			getData();
		}
	}

	
	
	
}
