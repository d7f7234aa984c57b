/*
 * Adds paged "load more" behaviour to a ListView. There are two page sizes: 10 for games and 3 for
 * activities. Each constructor binds one adapter and one caller-owned list, and it adds a footer
 * view at once. Each update call does three things: it advances `start` by the page size, appends
 * the page to the shared list, and hides the footer (and the scroll listener) once a page comes
 * back short or empty. It then pushes the whole list into the bound adapter and registers a
 * download callback for it. Each constructor sets only one adapter, so callers must use the update
 * method that matches it.
 */
package com.melvetro.gc.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.melvetro.gc.adapter.GameListViewAdapter;
import com.melvetro.gc.adapter.GameListViewForPayGameAdapter;
import com.melvetro.gc.adapter.OldActivitesAdapter;
import com.melvetro.gc.download.MultiDownloadCb;
import com.melvetro.gc.download.MultiDownloadService;
import com.privaria.easyplay.bean.v1_9_3.Activity;
import com.privaria.easyplay.bean.v1_9_3.Application;

import java.util.ArrayList;
import java.util.List;

public class ScrollMore {
	private Context mContext;
	private ListView listView;
	private GameListViewAdapter adapter;
	private GameListViewForPayGameAdapter payadapter;
	private OldActivitesAdapter oldactivitesAdapter;
	private LinearLayout ll_more;
	/**
	 * Advanced before a page's data is inspected, so after the first page arrives it already
	 * equals the page size, not 0.
	 */
	private int start = 0;// 已加载数据的起始下标
	private int ev_count = 10;// 每次加载的游戏条数
	private int ev_activity = 3;
	/**
	 * The caller's list is appended to in place, so the caller sees every loaded page in it too.
	 */
	private List<Application> mainlist = null;// listView使用的数据源
	private List<Activity> oldactivitieslist = null;// 活动使用数据源
	/**
	 * Binds the free-game adapter; use `updateListViewForApp` with this instance.
	 */
	public ScrollMore(Context mContext,ListView listView,GameListViewAdapter adapter,List<Application> mainlist) {
		this.mainlist = new ArrayList<Application>();
		this.mContext = mContext;
		this.listView = listView;
		this.adapter = adapter;
		this.mainlist = mainlist;
		start = 0;
		setFooter();
	}
	
	/**
	 * Binds the pay-game adapter; use `updateListViewForPayApp` with this instance.
	 */
	public ScrollMore(Context mContext,ListView listView,GameListViewForPayGameAdapter payadapter,List<Application> mainlist) {
		this.mainlist = new ArrayList<Application>();
		this.mContext = mContext;
		this.listView = listView;
		this.payadapter = payadapter;
		this.mainlist = mainlist;
		start = 0;
		setFooter();
	}
	
	/**
	 * Binds the activity adapter; use `updateListViewForMyActivity` with this instance.
	 */
	public ScrollMore(Context mContext,ListView listView,OldActivitesAdapter oldactivitesAdapter,List<Activity> oldactivitieslist) {
		this.oldactivitieslist = new ArrayList<Activity>();
		this.mContext = mContext;
		this.listView = listView;
		this.oldactivitesAdapter = oldactivitesAdapter;
		this.oldactivitieslist = oldactivitieslist;
		start = 0;
		setFooter();
	}
	/**
	 * 更新游戏
	 */
	public void updateListViewForApp(List<Application> temp_list) {
		try {
			// Traced cases: a first page of 10 makes start 10, shows the footer and keeps it; a
			// first page of 4 gives start 10 and removes the footer silently; a later page of 4
			// gives start 20, which passes `start > ev_count`, so a toast appears as well.
			start += ev_count;
			// The footer is made visible only when the very first page is full, hinting that more
			// pages may follow.
			if (start == ev_count && temp_list != null && temp_list.size() == ev_count) {
				ll_more.setVisibility(View.VISIBLE);
			}
			if (temp_list != null && temp_list.size() > 0) {
				mainlist.addAll(temp_list);
				// LoadMore if List size > 0
				// 需要进行加载更多的判断
				if (start > ev_count && temp_list.size() < ev_count) {
					noDataForApp();
				} else {
					// A short first page ends paging without the "no more data" toast.
					if (temp_list.size() < ev_count) {
						removeFooter();
					}
				}
			} else {
				// An empty or null page always shows the toast and removes the footer, even on the
				// first load.
				noDataForApp();
			}
			// The adapter is refreshed with the whole accumulated list, not just the new page, and
			// a new download callback is registered on each call.
			if(mainlist!=null && mainlist.size()>0){
				adapter.setDataList(mainlist);
				adapter.notifyDataSetChanged();
				MultiDownloadService.setDownload(new MultiDownloadCb(mContext, adapter));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更新付费游戏
	 */
	public void updateListViewForPayApp(List<Application> temp_list) {
		// Same paging rules as `updateListViewForApp`, but without the surrounding catch, so an
		// exception propagates to the caller.
		start += ev_count;
		if (start == ev_count && temp_list != null && temp_list.size() == ev_count) {
			ll_more.setVisibility(View.VISIBLE);
		}
		if (temp_list != null && temp_list.size() > 0) {
			mainlist.addAll(temp_list);
			// LoadMore if List size > 0
			// 需要进行加载更多的判断
			if (start > ev_count && temp_list.size() < ev_count) {
				noDataForApp();
			} else {
				if (temp_list.size() < ev_count) {
					removeFooter();
				}
			}
		} else {
			noDataForApp();
		}
		if(mainlist!=null && mainlist.size()>0){
			payadapter.setDataList(mainlist);
			payadapter.notifyDataSetChanged();
			MultiDownloadService.setDownload(new MultiDownloadCb(mContext, payadapter));
		}
	}
	/**
	 * 更新我的活动
	 * */
	public void updateListViewForMyActivity(List<Activity> temp_list,int type) {
		// Steps by 3 instead of 10, so the first full page of activities is 3 items and a later
		// page of 1 or 2 ends paging.
		start += ev_activity;
		if (start == ev_activity && temp_list != null && temp_list.size() == ev_activity) {
			ll_more.setVisibility(View.VISIBLE);
		}
		if (temp_list != null && temp_list.size() > 0) {
			oldactivitieslist.addAll(temp_list);
			// LoadMore if List size > 0
			// 需要进行加载更多的判断
			if (start > ev_activity && temp_list.size() < ev_activity) {
				noDataForActivity(type);
			} else {
				if (temp_list.size() < ev_activity) {
					removeFooter();
				}
			}
		} else {
			noDataForActivity(type);
		}
		if(oldactivitieslist!=null && oldactivitieslist.size()>0){
			oldactivitesAdapter.setDataList(oldactivitieslist);
			oldactivitesAdapter.notifyDataSetChanged();
			MultiDownloadService.setDownload(new MultiDownloadCb(mContext, oldactivitesAdapter));
		}
	}
	/**
	 * @return 第一次联网获取数据
	 */
	public boolean isFirstDown() {
		// True before any load (start 0) and right after the first (start 10); false from the
		// second page on (start 20).
		return start <= ev_count;
	}
	/**
	 * add footerView
	 * */
	public void setFooter() {
		// The footer layout id is looked up by name at runtime; each call inflates and adds
		// another footer.
		ll_more = (LinearLayout) View.inflate(mContext, MyApplication.getNewId("layout", "wf_listviewfootview"), null);
		ll_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		listView.addFooterView(ll_more);
	}
	
	/**
	 * remove footerView
	 * */
	public void removeFooter(){
		// The footer is removed only if the list still has one, so calling this more than once is
		// harmless.
		if(listView.getFooterViewsCount()>0){
			listView.removeFooterView(ll_more);
		}
		// Clearing the scroll listener stops further scroll-triggered loads once paging has ended.
		listView.setOnScrollListener(null);
	}
	
	public void noDataForApp(){
		Toast.makeText(mContext, mContext.getResources().getString(MyApplication.getNewId("string", 
				"wf_loadmorenodata")), Toast.LENGTH_SHORT).show();
		removeFooter();
	}
	
	public void noDataForActivity(int type){
		// Only type 1 shows the toast; any other type ends paging silently.
		if (type==1) {
			Toast.makeText(mContext, mContext.getResources().getString(MyApplication.getNewId("string", 
					"wf_loadmorenoactivity")), Toast.LENGTH_SHORT).show();
		}
		removeFooter();
	}

	/**
	 * 获取游戏的start
	 * @return start 开始的位置
	 */
	public int getStart() {
		return start;
	}
	/**
	 * 获取游戏每次加载的个数
	 * @return ev_count 个数
	 */
	public int getEv_count() {
		return ev_count;
	}
	
	public int getEv_activity() {
		return ev_activity;
	}
}
