/*
 * Lists recommended apps page by page, lets the user queue every listed app for download, and
 * shows on the download button how many listed apps have no download record in state 4. Pages are
 * requested through Main_Advertisements with the shared handler, and the DIY_LIST reply is passed
 * to ScrollMore, which was built on mainlist and the adapter. The isScroll flag blocks further
 * page requests from the scroll listener until the previous reply is handled. The count is
 * computed on a background thread and posted back as message 0, so the button text is changed on
 * the UI thread.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.melvetro.gc.adapter.GameListViewAdapter;
import com.melvetro.gc.download.MultiDownLoadDBHelper;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.Main_Advertisements;
import com.melvetro.gc.utils.ScrollMore;
import com.melvetro.gc.utils.StatisticsUtil;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Application;

import java.util.ArrayList;
import java.util.List;

public class WF_MainRecList_Activity extends Activity implements AdapterView.OnItemClickListener{

	private Context mContext;
	private List<Application> mainlist = new ArrayList<Application>();
	private Button button;
	private StatisticsUtil su;
	private ScrollMore scrollMore;
	private GameListViewAdapter adapter;
	/**
	 * Id of the app list requested from Main_Advertisements in getData.
	 */
	private final int ID = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.wf_mainreclist);
		ListView lv = (ListView) findViewById(R.id.listView1);
		adapter = new GameListViewAdapter(mContext, lv, mainlist);
		su = new StatisticsUtil(this);
		scrollMore = new ScrollMore(mContext, lv, adapter, mainlist);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when the last row is visible, and isScroll stays true until the
				// DIY_LIST reply clears it, so repeated scroll events do not send repeated
				// requests.
				if(view.getLastVisiblePosition() == view.getCount()-1 && !isScroll){
					isScroll = true;
					getData();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		button = (Button) findViewById(R.id.button1);
		Button btnno = (Button) findViewById(R.id.button2);
		
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The download list is started on a background thread so the click returns at once
				// and the screen can close right after; the thread still holds mainlist.
				Thread t = new Thread(){
					public void run() {
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
						MultiDownloadService.startDownLoadList(mainlist);
					};
				};
				t.start();
				finish();
			}
		});
		
		btnno.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		getData();
	}
	private boolean isScroll = false;
	@Override
	protected void onResume() {
		super.onResume();
		// Skipped before any page has arrived, since there is nothing to count yet.
		if(mainlist != null && mainlist.size() > 0)
		setBtnCount();
	}
	// Counts listed apps whose download is not yet in state 4 and shows the count on the button
	private void setBtnCount(){
		Thread t = new Thread(){
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				try {
					int count=mainlist.size();
					ArrayList<MultiDownLoadDBHelper.Info> list = MultiDownloadService.getDownloadInfoByState(4);
					for(Application app : mainlist){
						// The break stops at the first matching record, so each app lowers the
						// count at most once; for example, 10 listed apps with 3 found in state 4
						// put "(7)" on the button.
						for(MultiDownLoadDBHelper.Info info : list){
							if(info.pkname.equals(app.getPackageName())){
								count--;
								break;
							}
						}
					}
					Message msg = Message.obtain();
					msg.what = 0;
					msg.arg1 = count;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}
	
	private void getData(){
		try{
			// Offset and page size are read from ScrollMore, the same object that is handed each
			// reply in the handler.
			int start = scrollMore.getStart();
			int ev_count=scrollMore.getEv_count();
			Main_Advertisements ma = new Main_Advertisements(mContext);
			ma.getDIYAppListById(ID, handler, start,ev_count);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private List<Application> temp_list = new ArrayList<Application>();
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		switch(msg.what){
		case Main_Advertisements.DIY_LIST:
			try {
				temp_list = (List<Application>)msg.obj;
				scrollMore.updateListViewForApp(temp_list);
				// With an empty list the button shows its plain label without a count.
				if(mainlist.size()>0){
					setBtnCount();
				}else{
					button.setText(mContext.getResources().getString(R.string.wf_mainrecalldown));	
				}
				isScroll = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 0:
			button.setText(mContext.getResources().getString(R.string.wf_mainrecalldown)+"("+msg.arg1+")");
			break;
		}
		}
	};	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// position indexes mainlist directly, the same list the adapter was built on; the
			// statistics record is written after the detail screen is requested.
			Application app = mainlist.get(position);
			GameDetail gd = new GameDetail(this);
			gd.goGameDetailto(app);
			su.addStatisticsRecord(app.getId(), 2, 19);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

}
