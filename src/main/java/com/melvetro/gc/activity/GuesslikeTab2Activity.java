/*
 * Shows the saved search keywords as a list and lets the user reopen a search by tapping one,
 * delete one, or clear them all. getData reads the records into skList on a worker thread and
 * posts REFRESH_LIST, and mHandler then builds the adapter on the UI thread. Tapping an item runs
 * getDatabyHotWords, which fetches apps for that keyword into GuesslikeActivity.alAppList and
 * posts REFRESH_SEARCH_LIST, so the handler switches GuesslikeActivity's static views to the
 * search panel. The adapter reads skList directly, so every change to that list must be followed
 * by notifyDataSetChanged.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.SearchDBHelper;
import com.melvetro.gc.utils.SearchRecord;
import com.game.gc.R;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.List;

/**
 * 搜索记录
 *
 */
public class GuesslikeTab2Activity extends Activity {

	private LoadingDialogUtil ldu;
	private Context mContext;
	/**
	 * Filled on the worker thread in getData and read by the adapter and click listeners; stays
	 * null until that read finishes.
	 */
	private List<SearchDBHelper.Info> skList = null;
	// 定义消息常量
	private final int REFRESH_LIST = 1;
	/**
	 * Posted whenever loading or searching returns null or throws; the handler does nothing for it
	 * except hide the loading dialog.
	 */
	private final int ERROR = 2;
	private final int REFRESH_SEARCH_LIST = 3;
	
	private ListView lv = null;
	private String strSk = null;
	searchRecordAdapter adapter = null;

	// 消息处理
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == REFRESH_LIST) {
				// The adapter is made only here, after skList is known to be non-null, because
				// getCount reads skList.size().
				adapter = new searchRecordAdapter(mContext);
				lv.setAdapter(adapter);
			} else if (msg.what == REFRESH_SEARCH_LIST) {
				// strSk was set by the item click just before the search thread started, so the
				// search box shows the tapped keyword.
				GuesslikeActivity.mEtext.setText(strSk);
				GuesslikeActivity.mTab.setVisibility(View.GONE);
				GuesslikeActivity.llSearch.setVisibility(View.VISIBLE);
				GuesslikeActivity.updateSearchList(mContext);
			} 
			// Runs for every message, including ERROR, so the dialog shown by getDatabyHotWords is
			// closed whatever the outcome.
			ldu.hide();
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.wf_guess_tab2);
		ldu = new LoadingDialogUtil(this);
		// getData starts its thread before initViews sets lv; lv is only used when the handler
		// message is processed, which happens after onCreate returns on the same thread.
		getData();
		initViews();
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		Button btn = (Button) findViewById(R.id.wf_btn_clean);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// 清空DB数据
					SearchRecord.deleteAllRecord(mContext);
					// Clearing the list in place keeps the adapter pointing at the same list
					// object, so notifyDataSetChanged then shows an empty list.
					skList.clear();
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		lv = (ListView) findViewById(R.id.wf_lv_record);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes skList directly because getItem and getView use the same list
				// in the same order.
				strSk = skList.get(position).keywords;
				getDatabyHotWords(strSk);
			}
		});
	}

	private void getData() {
		new Thread() {
			public void run() {
				try {
					skList = SearchRecord.getSearchRecordList(mContext);
					if (skList != null) {
						// 读取搜索记录成功后，刷新适配器
						android.os.Message msg = new android.os.Message();
						msg.what = REFRESH_LIST;
						mHandler.sendMessage(msg);
					} else {
						android.os.Message msg = new android.os.Message();
						msg.what = ERROR;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					android.os.Message msg = new android.os.Message();
					msg.what = ERROR;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	private void getDatabyHotWords(final String strKey) {
		ldu.show(MyApplication.getNewId("string", "wf_loading_wait"));
		new Thread() {
			public void run() {
				try {
					EasyPlayService easyplaySvr = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
					// Written to a static field of GuesslikeActivity shared between the two
					// activities; the handler reads nothing from it itself and only calls
					// GuesslikeActivity.updateSearchList afterwards.
					GuesslikeActivity.alAppList = easyplaySvr.getAppsByKeyword(strKey);
					if (GuesslikeActivity.alAppList != null) {
						// 关键字搜索成功后，跳转至搜索页
						android.os.Message msg = new android.os.Message();
						msg.what = REFRESH_SEARCH_LIST;
						mHandler.sendMessage(msg);
					} else {
						android.os.Message msg = new android.os.Message();
						msg.what = ERROR;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					android.os.Message msg = new android.os.Message();
					msg.what = ERROR;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	public class searchRecordAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public searchRecordAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return skList.size();
		}

		@Override
		public Object getItem(int position) {
			return skList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they shift when an entry is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			searchRecordHolder holder;
			// A recycled row already holds its views in the tag, so findViewById runs only when a
			// new row is inflated.
			if (convertView == null) {
				holder = new searchRecordHolder();
				convertView = mInflater.inflate(R.layout.wf_guess_tab2_item, null);
				holder.itemRemove = ((ImageView) convertView.findViewById(R.id.wf_img_remove));
				holder.itemName = ((TextView) convertView.findViewById(R.id.wf_tv_name));
				
				convertView.setTag(holder);
			}else{
				holder = (searchRecordHolder) convertView.getTag();
			}
			final SearchDBHelper.Info sk = skList.get(position);
			holder.itemName.setText(sk.keywords);
			// The listener is replaced on every bind so it captures the record now shown in this
			// recycled row, not the one the row first displayed.
			holder.itemRemove.setOnClickListener(new View.OnClickListener() {// 单个删除
						@Override
						public void onClick(View v) {
							// Removes the bound record from the database by keyword and from
							// skList, then redraws; rows below it move up one position.
							SearchRecord.deleteRecordByKey(sk.keywords, mContext);
							skList.remove(sk);
							notifyDataSetChanged();// 刷新
						}
					});
			
			return convertView;
		}

	}
	
	public final class searchRecordHolder {
		public ImageView itemRemove;
		public TextView itemName;
	}

}
