/*
 * Shows two collapsible lists, one of installed games and one of games with an available update.
 * On each resume, getData reads the installed list, shows it, starts an update check and fetches
 * downloaded games from the server. The results come back as handler messages that refill the
 * lists. The update list's adapter is attached to a MultiDownloadCb registered with
 * MultiDownloadService, so download events redraw its rows, and a finished download runs getData
 * again. onPause passes null in place of that callback.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.adapter.DownloadMyGameAdapter;
import com.melvetro.gc.adapter.DownloadUpdateAdapter;
import com.melvetro.gc.download.MultiDownloadItem;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.AppUpdateUtil;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.GameInfor;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.MyGameUtil;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Application;

import java.util.List;

/***
 * 
 * @Title: 下载应用界面
 */
public class DownloadManagerTab2Activity extends Activity implements AdapterView.OnItemClickListener {

	private Context mContext;
	/**
	 * Installed games last read; replaced by each getMyGameList call and emptied in place on
	 * GET_MYGAME_NODATA.
	 */
	private List<GameInfor> listGi;
	private MyGameUtil mgu;// 首先是获取安装应用列表
	private DownloadMyGameAdapter dma;// 要显示的已安装应用列表
	private DownloadUpdateAdapter dua; // 要显示的更新的应用列表，进行判定，并进行显示
	private ListView lvUpdate, lvInstall; 
	private RelativeLayout rlUpdate, rlInstall;
	private TextView tvUpdate, tvInstall;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wf_download_app);
        mContext = this;
        mgu = new MyGameUtil(mContext);

        lvUpdate = (ListView) findViewById(R.id.wf_download_app_cc);
        lvUpdate.setOnItemClickListener(this);
        lvInstall = (ListView) findViewById(R.id.wf_download_app_ii);
        lvInstall.setOnItemClickListener(this);
        tvUpdate = (TextView) findViewById(R.id.wf_download_cc_text);
        tvInstall = (TextView) findViewById(R.id.wf_download_ii_text);
        
        rlUpdate = (RelativeLayout) findViewById(R.id.wf_download_ingrl);
        rlInstall = (RelativeLayout) findViewById(R.id.wf_download_edrl);
        rlUpdate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only VISIBLE and GONE are switched; an INVISIBLE list stays as it is.
				int vi = lvUpdate.getVisibility();
				if(vi == View.VISIBLE) lvUpdate.setVisibility(View.GONE);
				else if(vi == View.GONE) lvUpdate.setVisibility(View.VISIBLE);
			}
		});
        rlInstall.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int vi = lvInstall.getVisibility();
				if(vi == View.VISIBLE) lvInstall.setVisibility(View.GONE);
				else if(vi == View.GONE) lvInstall.setVisibility(View.VISIBLE);
			}
		});
    } 
    
    Handler handler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
    		try{
    			if(msg.what == MyGameUtil.GET_MYGAME_SUCCESS){//从应用商店获取服务器中已下载的游戏
    				// getData() has checked for updates already when it found installed games
    				boolean unchecked = listGi == null || listGi.size() == 0;
    				// The list is read again from MyGameUtil rather than taken from msg.obj. A
    				// null or empty result leaves the rows already shown as they were.
    				listGi = mgu.getMyGameList();
    				if(listGi != null && listGi.size() > 0){
        				generateGames(listGi);
        				if (unchecked) new AppUpdateUtil(mContext).getUpdateApp(listGi, handler);
    				}
    			}else if(msg.what == MyGameUtil.GET_MYGAME_NODATA){//更新完毕之后去更新列表
    				if(listGi != null){
    					// Empties the list in place and redraws it, so the count reads 0. If no
    					// list was ever read, nothing changes.
    					listGi.removeAll(listGi);
        				generateGames(listGi);
    				}
    			}else if(msg.what == AppUpdateUtil.GET_VERSION_SUCCESS){//需要更新的应用列表
    				// msg.obj is cast unchecked to a list of Application. listApp is what
    				// onItemClick indexes into for the update list.
    				listApp = (List<Application>) msg.obj;
    				// An empty result also replaces a list already shown, so the rows, the count and
    				// listApp stay the same list; before any list it shows nothing.
    				if(listApp.size() > 0 || dua != null){
    					generateGamesUpdate(listApp);
    				}
    				
    			}else if(msg.what == 608){//打开应用详情
    				// msg.obj must be an Application; anything else throws ClassCastException,
    				// which the catch below prints.
    				Application ad = (Application) msg.obj;
    				GameDetail gd = new GameDetail(mContext);
    				gd.goGameDetailto(ad);
    			}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
		}
    };
    
    protected void generateGames(List<GameInfor> listData) {

        // The adapter is created on the first call and attached to lvInstall; later calls pass the
        // new list to it and redraw.
        if(dma == null){
        	dma = new DownloadMyGameAdapter(mContext, lvInstall, listData, handler); 
        	lvInstall.setAdapter(dma);
        }else{
        	dma.setListData(listData);
        	dma.notifyDataSetChanged();
        }

        // The label is the count followed by the wf_download_number string, e.g. an empty list
        // shows "0" and then that suffix.
        tvInstall.setText(listData.size() + getResources().getString(R.string.wf_download_number));
    }
    
    protected void generateGamesUpdate(List<Application> list) {
        if(dua == null){
        	dua = new DownloadUpdateAdapter(mContext, lvUpdate, list, handler); 
        	lvUpdate.setAdapter(dua);
        }else{
        	dua.setListData(list);
        	dua.notifyDataSetChanged();
        }
        // Each refresh registers a new callback holding the current adapter, so download events
        // redraw the update rows.
        MultiDownloadService.setDownload(new MultiDownloadCb(mContext, dua));
        tvUpdate.setText(list.size() + getResources().getString(R.string.wf_download_number));
    }
    /**
     * Set only by GET_VERSION_SUCCESS; null until an update check answers.
     */
    private List<Application> listApp;
    
    @Override
	protected void onResume() {
		super.onResume();
		getData();
		// Runs after getData. While dua is still null, this callback skips every redraw through
		// its null checks.
		MultiDownloadService.setDownload(new MultiDownloadCb(mContext, dua));
	}
    
    /**
     * Without installed games the update check is skipped here; the fetch of downloaded games
     * still runs and starts it (message 100).
     */
    private void getData(){
    	//先获取手机已安装的列表
		listGi = mgu.getMyGameList();
		// A null or empty list skips both the redraw and the update check, leaving the previous
		// rows shown.
		if(listGi != null && listGi.size() > 0){
			generateGames(listGi);
			//获取需要更新的应用列表，会显示更新便签
			new AppUpdateUtil(mContext).getUpdateApp(listGi, handler);
		}
		//从服务器中获取已下载的应用列表，会显示已下载便签
		mgu.getMyGameListByNet(handler);
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Undoes the registrations from onResume and generateGamesUpdate.
		MultiDownloadService.setDownload(null);
	}
    

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Installed rows toggle their image in the adapter. Update rows open the detail page of
    	// the listApp entry at the same position, which matches because generateGamesUpdate gives
    	// the adapter that same list.
    	if(parent == lvInstall){
    		dma.changeImageVisable(view, position);
    	}else if(parent == lvUpdate){
    		GameDetail gd = new GameDetail(mContext);
    		gd.goGameDetailto(listApp.get(position));
    	}
	}
    
    /**
	 * @Title: 多下载回调接口
	 *
	 */
    public class MultiDownloadCb implements MultiDownloadItem.DownloadItemCb{  
        /**
         * Null when built with the no-argument constructor or before the update list exists; each
         * redraw checks it first.
         */
        private BaseAdapter adapter;
        private Context context;
        
        public MultiDownloadCb(){
        	
        }
        
        public MultiDownloadCb(Context context, BaseAdapter adapter){
        	this.context = context;
        	this.adapter = adapter;
        }

        @Override 
        public void AllPause() {   
        	
        }  
        @Override  
        public void DownloadError(String item) {
        	Toast.makeText(context, MyApplication.getNewId("string", "wf_download_again"), Toast.LENGTH_LONG).show();
        	if(adapter != null)adapter.notifyDataSetChanged();
        } 
        @Override 
        public void DownloadFinish(String item) { 
        	// A finished download runs getData in full: it reads installed games, checks for
        	// updates and fetches from the server again.
        	getData();
        } 
       
        @Override 
        public void DownloadStart(String item) { 
        	if(adapter != null)adapter.notifyDataSetChanged();
        } 
        
        @Override 
        public void DownloadUpdate(String item, int progress, long fileSize) {
        	if(adapter != null)adapter.notifyDataSetChanged();
        }
        
        @Override
        public void DownloadPause(String item, long downloadedBytes) {
        	if(adapter != null)adapter.notifyDataSetChanged();
        } 
    }
}
