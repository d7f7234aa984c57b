/*
 * Shows the download queue as two collapsible lists, one of running downloads and one of paused
 * ones, both filled by getListData from MultiDownloadService queries by state. Every change
 * reloads both lists in full: adapter handler messages 0 to 2, each download callback except
 * AllPause, and a confirmed delete. onResume registers a DownloadCb with the service and reloads,
 * and onPause passes null in its place. A long press opens a one-item context menu. Choosing
 * delete and confirming the dialog stops that download and removes its record by name.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.download.DownloadListAdapter;
import com.melvetro.gc.download.MultiDownLoadDBHelper;
import com.melvetro.gc.download.MultiDownloadItem;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.widget.CustomDialog;
import com.game.gc.R;

import java.util.ArrayList;
import java.util.List;

/***
 * 
 * @Title: 正在下载界面
 *
 */
public class DownloadManagerTab1Activity extends Activity implements View.OnCreateContextMenuListener, AdapterView.OnItemClickListener{
	
	/**
	 * Remembers which of the two lists was long-pressed, and the name of the entry pressed: download
	 * events reload both lists while the menu or the delete dialog is open, so the row index may by
	 * then point to another entry.
	 */
	private ListView lvCurrent, lvPause, lvLongPressed;
	private String nameLongPressed;
	private DownloadListAdapter adapterCurrent = null, adapterPause = null;
	//正在下载和暂停下载的listdata
	private List<MultiDownLoadDBHelper.Info> listCurrent = new ArrayList<MultiDownLoadDBHelper.Info>(), listPause = new ArrayList<MultiDownLoadDBHelper.Info>();
	private TextView tvCurrent, tvPause;
	private RelativeLayout rlCurrent, rlPause, rl;;
	/**
	 * Item id added in onCreateContextMenu and matched in onContextItemSelected; the menu has no
	 * other item.
	 */
	private final static int MENU_ITEM_DELE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set on every creation, before the layout is inflated and before any
		// MyApplication.getNewId lookup in this activity.
		MyApplication.JAR_PACKAGE_NAME = getPackageName() + ".R" ;
		setContentView(R.layout.wf_download_current);
		//正在下载
		lvCurrent = (ListView) findViewById(R.id.wf_download_cc);
		// Both adapters report to the same handler, so a message from either list reloads both
		// lists.
		adapterCurrent = new DownloadListAdapter(DownloadManagerTab1Activity.this, lvCurrent, listCurrent, handler);
		lvCurrent.setOnCreateContextMenuListener(this);
		lvCurrent.setOnItemClickListener(this);
		lvCurrent.setAdapter(adapterCurrent);
		//暂停下载
		lvPause = (ListView) findViewById(R.id.wf_download_ii);
		adapterPause = new DownloadListAdapter(DownloadManagerTab1Activity.this, lvPause, listPause, handler);
		lvPause.setOnCreateContextMenuListener(this);
		lvPause.setOnItemClickListener(this);
		lvPause.setAdapter(adapterPause);
		
		rlCurrent = (RelativeLayout) findViewById(R.id.wf_download_ingrl);
		rlPause = (RelativeLayout) findViewById(R.id.wf_download_edrl);
		rlCurrent.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Tapping a header switches its list only between VISIBLE and GONE; a list found
				// INVISIBLE is left as it is.
				int vi = lvCurrent.getVisibility();
				if(vi == View.VISIBLE) lvCurrent.setVisibility(View.GONE);
				else if(vi == View.GONE) lvCurrent.setVisibility(View.VISIBLE);
			}
		});
		rlPause.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int vi = lvPause.getVisibility();
				if(vi == View.VISIBLE) lvPause.setVisibility(View.GONE);
				else if(vi == View.GONE) lvPause.setVisibility(View.VISIBLE);
			}
		});
	}

	/*
	 * long点击之后响应
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		final AdapterView.AdapterContextMenuInfo info;
		try {
			// A menuInfo that is not adapter info ends the method without the delete item, so
			// nothing can be deleted from that press.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}
		// The listener is set only on lvCurrent and lvPause, so view is one of them. It is stored
		// so the dialog can tell which list was pressed.
		lvLongPressed = (ListView) view;
		// The entry is read through the pressed list's own adapter at the pressed position; a null
		// entry adds neither a title nor the delete item.
		MultiDownLoadDBHelper.Info item = (MultiDownLoadDBHelper.Info) lvLongPressed.getAdapter().getItem(info.position);
		if (item != null) {
			nameLongPressed = item.name;
			menu.setHeaderTitle(item.appname);
			menu.add(0, MENU_ITEM_DELE, 0, getString(MyApplication.getNewId("string", "wf_delete_menu")));
		}
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info;
		try {
			// Same cast guard as in onCreateContextMenu; on failure the item is reported as not
			// handled and no dialog opens.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}
		switch (item.getItemId()) {
			case MENU_ITEM_DELE:
				// 确定删除
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle(MyApplication.getNewId("string", "wf_delete_menu"));
				builder.setMessage(MyApplication.getNewId("string", "wf_delete_over_confirm"));
				builder.setPositiveButton(MyApplication.getNewId("string", "wf_yes"), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 停止下载中的应用&&清除安装包&&删除数据库中记录
						if(lvLongPressed== lvCurrent){
							String name = nameLongPressed;
							MultiDownloadService.stopDownload(name);
							MultiDownloadService.removeRecordByName(name);
						}else if(lvLongPressed == lvPause){
							String name = nameLongPressed;
							MultiDownloadService.stopDownload(name);
							MultiDownloadService.removeRecordByName(name);
						}
						// Reloading from the service drops the deleted entry and updates both
						// counts.
						getListData();
					}
				});
				builder.setNegativeButton(MyApplication.getNewId("string", "wf_no"), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			default:
		}
		// The dialog is only shown here; deletion happens later, in the positive button's
		// listener.
		return super.onContextItemSelected(item);
	}

	/**
	 * Messages other than 0, 1 and 2 are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 列表适配器发来的开始/暂停/继续下载消息
			if(msg.what == 0 || msg.what == 1
					|| msg.what == 2){
				getListData();
			}
		}
	};

	/***
	 * 从数据库中读取数据
	 */
	private void getListData() {
		try {
			// Both lists are emptied first. If a later query throws, the catch below leaves them
			// partly filled, for example the paused list refilled and the running list still
			// empty.
			listCurrent.clear();
			listPause.clear();
			// 状态4、6、3归入暂停列表，状态2、1归入正在下载列表
			ArrayList<MultiDownLoadDBHelper.Info> paused = MultiDownloadService.getDownloadInfoByState(4);
			for (int i = 0; i < paused.size(); i++) {
				listPause.add(paused.get(i));
			}
			ArrayList<MultiDownLoadDBHelper.Info> pause = MultiDownloadService.getDownloadInfoByState(6);
			for (int i = 0; i < pause.size(); i++) {
				listPause.add(pause.get(i));
			}
			pause = MultiDownloadService.getDownloadInfoByState(3);
			for (int i = 0; i < pause.size(); i++) {
				listPause.add(pause.get(i));
			}
			ArrayList<MultiDownLoadDBHelper.Info> current = MultiDownloadService.getDownloadInfoByState(2);
			for (int i = 0; i < current.size(); i++) {
				listCurrent.add(current.get(i));
			}
			current = MultiDownloadService.getDownloadInfoByState(1);
			for (int i = 0; i < current.size(); i++) {
				listCurrent.add(current.get(i));
			}
			
			tvCurrent = (TextView) findViewById(R.id.wf_download_cc_text);
			// The label is the list size followed by the wf_download_number string, e.g. three
			// running downloads give "3" and then that suffix.
			tvCurrent.setText(listCurrent.size() + getResources().getString(R.string.wf_download_number));
			tvPause = (TextView) findViewById(R.id.wf_download_ii_text);
			tvPause.setText(listPause.size() + getResources().getString(R.string.wf_download_number));
			// The adapters receive the same list objects that were passed to them in onCreate.
			adapterCurrent.setListData(listCurrent);// 刷新listview
			adapterPause.setListData(listPause);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// A new callback is registered on every resume, before the reload; onPause passes null in
		// its place.
		MultiDownloadService.setDownload(new DownloadCb());
		//刷新界面
		getListData();
	}

	@Override
	public void onPause() {
		super.onPause();
    	// Undoes the registration made in onResume.
    	MultiDownloadService.setDownload(null);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each list's clicks go to its own adapter, which changes the image on the tapped row.
		if(lvCurrent == parent){
			adapterCurrent.changeImageVisable(view, position);
		}else if(lvPause == parent){
			adapterPause.changeImageVisable(view, position);
		}
		
	}
	
	/**
	 * Callback given to MultiDownloadService in onResume; every event except AllPause reloads both
	 * lists from the service.
	 */
	class DownloadCb implements MultiDownloadItem.DownloadItemCb{  
        @Override 
        public void AllPause() {   
        	
        }  
        @Override  
        public void DownloadError(String item) {
        	// The toast comes before the reload, so the failed entry is then listed in whichever
        	// state the service now reports for it.
        	Toast.makeText(DownloadManagerTab1Activity.this, MyApplication.getNewId("string", "wf_download_again"), Toast.LENGTH_LONG).show();
        	getListData();
        } 
        @Override 
        public void DownloadFinish(String item) { 
        	getListData();
        } 
       
        @Override 
        public void DownloadStart(String item) {
        	getListData();
        } 
        
        @Override 
        public void DownloadUpdate(String item, int progress,long fileSize) {
        	// Every progress report runs all five state queries again and redraws both lists.
        	getListData();
        } 
        
        @Override
        public void DownloadPause(String item, long downloadedBytes) {
        	getListData();
        } 
	}
}
