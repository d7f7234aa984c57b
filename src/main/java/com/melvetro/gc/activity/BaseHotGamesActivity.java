/*
 * Shows a paged list of games with a loading indicator. Further pages are fetched from
 * EasyPlayService as the user scrolls to the end. getData reads the mode, type and type id from
 * the overridable getters and fetches on a worker thread into temp_list. It then posts
 * REFRESH_LIST or ERROR to mHandler, which appends through ScrollMore on the UI thread or shows a
 * retry view. isScroll blocks a second page request while one is running. A download callback
 * bound to the list adapter is installed while the screen is resumed and cleared on pause and
 * destroy.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.adapter.GameListViewAdapter;
import com.melvetro.gc.download.MultiDownloadCb;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.NetWorkIsConnect;
import com.melvetro.gc.utils.ScrollMore;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.List;

public class BaseHotGamesActivity extends Activity {
	private ListView lv = null;
	/**
	 * Backing list shared by the adapter, ScrollMore and the click handler, so click positions
	 * index straight into it.
	 */
	private List<Application> mainlist = new ArrayList<Application>();
	/**
	 * Written by the worker thread and read by mHandler only after the matching message is posted.
	 */
	private List<Application> temp_list = new ArrayList<Application>();

	private AnimationDrawable animImage = null;
	private ImageView iv;
	private TextView tv;
	private RelativeLayout rl;
	private ScrollMore scrollMore;
	/**
	 * Set before a scroll-triggered fetch and cleared on every outcome: no network, refresh or
	 * error.
	 */
	private boolean isScroll = false;
	private GameListViewAdapter adapter = null;

	private String mGameType = null;
	private int mGameMode = -1;
	private int mGameTypeId = -1;
	
	public BaseHotGamesActivity(){
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay2);
		rl = (RelativeLayout) findViewById(R.id.wf_loading);
		iv = (ImageView) findViewById(R.id.wf_loading_iv);
		tv = (TextView) findViewById(R.id.wf_loading_tv);
        // The loading image's background must be an AnimationDrawable. It is started in
        // onWindowFocusChanged, because it does not run if started during onCreate.
        animImage = (AnimationDrawable)iv.getBackground();
		lv = (ListView) findViewById(R.id.listView);
		lv.setSelector(MyApplication.getNewId("drawable", "wf_listitem_bg"));
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setDivider(null);
		lv.setLayoutAnimation(new LayoutAnimationController(AnimationUtils
				.loadAnimation(this, R.anim.wf_list_anim)));
		adapter = new GameListViewAdapter(this, lv, mainlist);
		// ScrollMore shares the adapter and the list and supplies the start offset and page size
		// for each fetch.
		scrollMore = new ScrollMore(this, lv, adapter, mainlist);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Application app = mainlist.get(position);
				GameDetail gd = new GameDetail(BaseHotGamesActivity.this);
				gd.goGameDetailto(app);
			}
		});

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once the last item is reached
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (!isScroll) {
						isScroll = true;
						getData(true);
					}
				}
			}

		});
		getData(true);
	}

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
       if(hasFocus&&animImage !=null)
           animImage.start();
   }
	
	/**
	 * Read by getData before every fetch. In this class it returns -1 and the other two hooks
	 * return null and -1, so mode -1 hits the default case and ends in the error view.
	 */
	public int getGameTypeId() {
		return -1;
	}

	public String getGameType() {
		return null;
	}

	public int getGameMode() {
		return -1;
	}

	@Override
	public void onPause() {
		// The download callback holds this screen and its adapter. It is removed while paused and
		// rebuilt in onResume.
		MultiDownloadService.setDownload(null);
		super.onPause();
	}

	@Override
	protected void onResume() {

		MultiDownloadService.setDownload(new MultiDownloadCb(this, adapter));
		if (adapter != null) {
			// Redraws rows so download state that changed while the screen was paused is shown.
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		MultiDownloadService.setDownload(null);
		super.onDestroy();
	}

	public class listInfo {
		long item_position;

		String item_pkname;
		String item_icouri;

		String item_gname;
		String item_size;
		String item_duri;

		int state;

		String item_gAPKname;
	}

	private final int REFRESH_LIST = 1;
	private final int ERROR = 2;
	  /**
	   * Created as a field during construction on the UI thread, so handleMessage runs there and
	   * may touch the views.
	   */
	  private Handler mHandler = new Handler(){
		  @Override
		  public void handleMessage(Message msg) {
			  if(msg.what == REFRESH_LIST){	
				  rl.setVisibility(View.GONE);		
				  scrollMore.updateListViewForApp(temp_list);
				  isScroll = false;
			  }else if(msg.what == ERROR){	
				  rl.setVisibility(View.VISIBLE);	
				  // Replaces the loading animation with an info icon and a retry message.
				  iv.setBackgroundResource(R.drawable.pay_dialog_info);
				  tv.setText(R.string.wf_query_retry);
				  isScroll = false;
			  }
		  };
	  };
	  
	private void getData(final boolean flag) {
		// Without a network, no request is made and the scroll guard is released so a later scroll
		// can try again.
		if (!NetWorkIsConnect.theNetIsOK(getApplicationContext())) {
			Toast.makeText(getApplication(),
					MyApplication.getNewId("string", "wf_query_retry"), Toast.LENGTH_LONG)
					.show();
			isScroll = false;
		} else {
			mGameType = getGameType();
			mGameMode = getGameMode();
			mGameTypeId = getGameTypeId();
			// Paging values are captured on the UI thread before the worker starts.
			final int start = scrollMore.getStart();
			final int ev_count = scrollMore.getEv_count();
			new Thread() {
				@Override
				public void run() {
					try {
						EasyPlayService easyplaySvr = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
						// Modes 1 to 3 fetch a page of a ranked list by type id, and mode 5
						// fetches a page of the hottest apps. Mode 4 ignores paging and parses
						// mGameType as an int, so a null or non-numeric type throws and is
						// reported as ERROR.
						switch (mGameMode) {
						case 1:
							temp_list = easyplaySvr.getTopListDIYListById(
									mGameTypeId, start, ev_count);
							break;
						case 2:
							temp_list = easyplaySvr.getWeekTopNListById(
									mGameTypeId, start, ev_count);
							break;
						case 3:
							temp_list = easyplaySvr.getTotalTopNListById(
									mGameTypeId, start, ev_count);
							break;
						case 4:
							temp_list = easyplaySvr
									.getSupplierApps(Integer.parseInt(mGameType));
							break;
						case 5:
							temp_list = easyplaySvr.getHotestApps(start, ev_count);
							break;
						default:
							temp_list = null;
							break;
						}
						// A null result from any branch, including the default, is reported as an
						// error.
						if (temp_list != null) {
							Message msg = new Message();
							msg.what = REFRESH_LIST;
							mHandler.sendMessage(msg);
						}else{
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
