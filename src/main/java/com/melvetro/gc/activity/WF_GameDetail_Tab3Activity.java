/*
 * Lists news items for one app in the third detail tab. onCreate reads the "appid" extra, requests
 * the items through Trends.getAppTrends with this handler, and shows a loading dialog. The handler
 * hides the dialog and, on Trends.TREND_APP, binds the returned list through NewsListAdapter.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.melvetro.gc.adapter.NewsListAdapter;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.Trends;
import com.privaria.easyplay.bean.v1_9_3.News;

import java.util.List;

public class WF_GameDetail_Tab3Activity extends Activity {
	private Context mContext;
	private ListView wf_gamedetailtab3_listview;
	private LoadingDialogUtil ldu;
	private NewsListAdapter ata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//隐藏标题栏
		setTheme(android.R.style.Theme_NoTitleBar);
		super.onCreate(savedInstanceState);

		setContentView(MyApplication.getNewId("layout", "wf_gamedetail_tab3"));
		mContext = this;
		
		Intent intent = getIntent();
		// The long extra is converted to int through its decimal string; a missing extra gives 0.
		int appid = Integer.valueOf(intent.getLongExtra("appid", 0)+"");
		
		wf_gamedetailtab3_listview = (ListView)findViewById(MyApplication.getNewId("id", "wf_gamedetailtab3_listview"));
		
		Trends trends = new Trends(mContext);
		trends.getAppTrends(appid, handler);
		
		ldu = new LoadingDialogUtil(mContext);
		ldu.show(MyApplication.getNewId("string", "wf_loading"));
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Any message, including unknown codes, closes the loading dialog.
			ldu.hide();
			switch (msg.what) {
			case Trends.TREND_APP:
				List<News> list = (List<News>) msg.obj;
				ata = new NewsListAdapter(mContext, wf_gamedetailtab3_listview, list, 1);
				wf_gamedetailtab3_listview.setAdapter(ata);
				break;

			default:
				break;
			}
		}};
}
