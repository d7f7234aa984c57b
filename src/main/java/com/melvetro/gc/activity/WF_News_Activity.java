/*
 * Shows a pull-down news feed that can be filtered by type, and opens the game, comment or event
 * screen behind a tapped item. Filter changes ask Trends for a list under message code FETCH_RST,
 * which the shared handler installs as the new list and adapter. Pull-down refresh and load-more
 * fetch on their own threads and post a Runnable to the same handler, so list and adapter changes
 * run on the main thread. The static fields news, currentIndex and currentSelectNewsType carry the
 * loaded items, the load-more offset and the active filter between these paths. The filter popup
 * writes both currentSelectNewsType and the NEWS_TYPE preference, and the header button reads the
 * preference back when reopening the popup.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melvetro.gc.adapter.NewsListAdapter;
import com.melvetro.gc.utils.ApplicationUtil;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.StatisticsUtil;
import com.melvetro.gc.utils.Trends;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.widget.HeaderView;
import com.melvetro.gc.widget.PullDownListView;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.News;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.List;

public class WF_News_Activity extends Activity implements  HeaderView.OnHeaderClickListener, PullDownListView.OnRefreshListioner{
	private static final int COMMENT_NEWS_FETCH_RST = 703;
	/**
	 * Message code the handler treats as a freshly fetched news list; 601 and 602 below carry an
	 * Application instead.
	 */
	private static final int FETCH_RST = 702;
	private static final int ACTIVITY_NEWS_FETCH_RST = 704;
	private static final int APP_NEWS_FETCH_RST = 705;
	private HeaderView hv;
	/**
	 * Static, so the loaded items are shared by every instance of this screen and outlive it; the
	 * handler and onRefresh replace the reference, while onLoadMore appends to it.
	 */
	private static List<News> news = new ArrayList<News>();
	private ListView wf_news_list;
	private NewsListAdapter nla;
	private Context mContext;
	private StatisticsUtil su;
	/**
	 * Offset for the next load-more request, taken from news.size() just before the fetch, e.g. 40
	 * loaded items ask for items from 40 onward.
	 */
	private static int currentIndex = 0;//用于上提刷新。
	private LoadingDialogUtil ldu;
	private PullDownListView mPullDownView;
	private View mView;
	private Handler handler;
	//for header view.
	private PopupWindow popupHead;
	/**
	 * Type index sent to getNews: 0 for all news, otherwise a News.NewsType index, unlike the 0 to
	 * 3 radio position stored under NEWS_TYPE.
	 */
	private static int currentSelectNewsType=0;//用于加载数据。
	private static final String NEWS_TYPE = "news_type";
	private RadioGroup rgFilterOptions;
	private RadioButton rbAllNews, rbAppNews, rbCommentNews, rbActivityNews;
	private ImageView ivMore;
	private Trends trends;
	private static final int APPLICATION_COMMENT_NEWS = 602;
	private static final int APPLICATION_DETAIL_NEWS = 601;
	private Button btGoto; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(MyApplication.getNewId("layout","wf_news_activity"));
		su = new StatisticsUtil(mContext);

		mPullDownView = (PullDownListView) findViewById(R.id.sreach_list);
		mPullDownView.setMore(true);
		mPullDownView.setRefreshListioner(this);
		mPullDownView.setAutoLoadMore(true);

		btGoto = (Button)findViewById(MyApplication.getNewId("id", "news_bt_goto"));
		wf_news_list = (ListView)findViewById(MyApplication.getNewId("id", "wf_news_list"));
		wf_news_list.setDivider(null);
		wf_news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The tapped News is stored as a tag on the row holder's itemNewsGoto view; its
				// subtype picks the target screen, and any other subtype does nothing.
				News news = (News)((NewsListAdapter.ViewHolder)arg1.getTag()).itemNewsGoto.getTag();
				if(news.getNewsSubType() == News.NewsType.GAME_USUALLY_NEWS.getIndex()){
					ApplicationUtil appUtil = new ApplicationUtil(mContext);
					// Looked up asynchronously; the handler opens the game page on
					// APPLICATION_DETAIL_NEWS and hides the loading dialog shown next.
					appUtil.getApplicationById(news.getAssociationId(), handler, APPLICATION_DETAIL_NEWS);
					ldu.show(MyApplication.getNewId("string", "wf_loading"));
					su.addStatisticsRecord(news.getAssociationId(), 2, 14);
				}else if(news.getNewsSubType() == News.NewsType.GAME_COMMENT_NEWS.getIndex()){
					ApplicationUtil appUtil = new ApplicationUtil(mContext);
					// Same lookup, answered with APPLICATION_COMMENT_NEWS so the handler opens the
					// comments page; no loading dialog is shown on this path.
					appUtil.getApplicationById(news.getAssociationId(), handler, APPLICATION_COMMENT_NEWS);
					su.addStatisticsRecord(news.getAssociationId(), 2, 14);//这里的关联id是游戏id。
				}else if(news.getNewsSubType() == News.NewsType.ACTIVITY_NEWS.getIndex()){
					Intent intent = new Intent();
					intent.setClass(mContext, WF_ActivityPlace_Activity.class);
					intent.putExtra("activity_id", news.getAssociationId());
					mContext.startActivity(intent);
					su.addStatisticsRecord(news.getAssociationId(), 2, 14);
				}
				
			}
			
		});
		
		//header view.
		hv = (HeaderView)findViewById(MyApplication.getNewId("id", "wf_news_header"));
		ivMore = (ImageView)findViewById(MyApplication.getNewId("id", "header_rbtn_img"));
		hv.setOnHeaderClickListener(this);
    	hv.setBackGroundColor(MyApplication.getNewId("color", "wf_user_background"));//设置Header背景色。
    	hv.setHeaderTitleColor(MyApplication.getNewId("color", "wf_activity_tab"));
		/**建立handler用于接收子线程传递过来的动态列表和游戏信息*/
		handler = new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Every message hides the loading dialog first, whatever its code.
				ldu.hide();
				switch(msg.what){
				case FETCH_RST:
					news.clear();
					// The list is replaced by the fetched one, not filled in place, and gets a new
					// adapter, also when empty.
					news = (List<News>) msg.obj;
					if(news!=null){
						nla = new NewsListAdapter(mContext, wf_news_list, news);
						wf_news_list.setAdapter(nla);
					}
					break ;
				case APPLICATION_DETAIL_NEWS:
					Application app = (Application)msg.obj;
					new GameDetail(mContext).goGameDetailto(app);
					ldu.hide();
					break ;
				case APPLICATION_COMMENT_NEWS:
					Application app4Comments = (Application)msg.obj;
					new GameDetail(mContext).goCommensto(app4Comments);
					break ;
				}
			}
		};
		trends = new Trends(mContext);
		// Handler messages are dispatched on the main looper after onCreate returns, so ldu,
		// created two lines later, is set before handleMessage calls hide.
		trends.getTrends(handler);

		ldu = new LoadingDialogUtil(mContext);
		ldu.show(MyApplication.getNewId("string", "wf_loading"));
		initFilter();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void OnHeaderClick(View v, int option) {
		switch(option){
		case 1:
			goBack();
			break ;
		// Toggles the filter popup, anchored under ivMore.
		case 7:
			if(popupHead!=null){
				if(popupHead.isShowing()){
					popupHead.dismiss();
				}else{
					// Before showing, the radio matching the saved NEWS_TYPE (0 all, 1 game, 2
					// comment, 3 activity) is checked so the popup reflects the current filter.
					switch(UserPreferenceUtil.getIntPref(mContext, NEWS_TYPE, 0)){//筛选条件。
					case 0:
						rbAllNews.setChecked(true);
						break ;
					case 1:
						rbAppNews.setChecked(true);
						break ;
					case 2:
						rbCommentNews.setChecked(true);
						break ;
					case 3:
						rbActivityNews.setChecked(true);
						break ;
					}
					popupHead.showAsDropDown(ivMore);
				}
			}
			break ;
		}
		
	}
	@SuppressWarnings("deprecation")
	private void initFilter(){
		mView = getLayoutInflater().inflate(R.layout.wf_change_news_type, null);
		rgFilterOptions = (RadioGroup)mView.findViewById(R.id.rg_news_types);
		rbAllNews = (RadioButton)mView.findViewById(R.id.rb_all_news);
		rbAppNews = (RadioButton)mView.findViewById(R.id.rb_app_news);
		rbCommentNews = (RadioButton)mView.findViewById(R.id.rb_comments_news);
		rbActivityNews = (RadioButton)mView.findViewById(R.id.rb_activity_news);
		
		// Every new screen starts on the all-news filter, overwriting a choice saved by an earlier
		// visit.
		UserPreferenceUtil.setIntPref(mContext, NEWS_TYPE, 0);//初始值为所有动态。
		currentSelectNewsType = 0;

		rgFilterOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int curCheckedId = UserPreferenceUtil.getIntPref(mContext, NEWS_TYPE, 0);
				if(curCheckedId!= checkedId){
					// Each branch fetches the first 20 items (offset 0) of the chosen type and
					// saves the radio position, e.g. the comment button sets GAME_COMMENT_NEWS's
					// index and saves 2.
					if(rbAllNews.isChecked()){
						currentSelectNewsType = 0;
						trends.getTrends(handler, FETCH_RST, 0, 0, 20);
						UserPreferenceUtil.setIntPref(mContext, NEWS_TYPE, 0);
					}else if(rbAppNews.isChecked()){
						currentSelectNewsType = News.NewsType.GAME_USUALLY_NEWS.getIndex();
						trends.getTrends(handler, FETCH_RST, currentSelectNewsType, 0, 20);
						UserPreferenceUtil.setIntPref(mContext, NEWS_TYPE, 1);
					}else if(rbCommentNews.isChecked()){
						currentSelectNewsType = News.NewsType.GAME_COMMENT_NEWS.getIndex();
						trends.getTrends(handler, FETCH_RST, currentSelectNewsType, 0, 20);
						UserPreferenceUtil.setIntPref(mContext, NEWS_TYPE, 2);
					}else if(rbActivityNews.isChecked()){
						currentSelectNewsType = News.NewsType.ACTIVITY_NEWS.getIndex();
						trends.getTrends(handler, FETCH_RST, currentSelectNewsType, 0, 20);
						UserPreferenceUtil.setIntPref(mContext, NEWS_TYPE, 3);
					}
					// The popup closes at once; the list itself is swapped later, when FETCH_RST
					// arrives.
					popupHead.dismiss();
					if(nla!=null){
						nla.notifyDataSetChanged();
					}
				}
			}
			
		});
		
		popupHead = new PopupWindow(mView,LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		popupHead.setFocusable(true);
		popupHead.setOutsideTouchable(true);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		popupHead.setBackgroundDrawable(new BitmapDrawable());
		popupHead.update();
	}
	
	@Override
	public void onRefresh() {
		// The fetch runs off the main thread and the list changes on it; a failed fetch keeps the list.
		new Thread() {
			@Override
			public void run() {
				List<News> fetched;
				try {
					// Reloads the first 20 items of the active filter, regardless of how many were
					// loaded before.
					fetched = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID).getNews(currentSelectNewsType, 0, 20);
				} catch (Exception e) {
					fetched = null;
				}
				final List<News> rst = fetched;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The refresh indicator stops even when the fetch failed.
						mPullDownView.onRefreshComplete();
						if (rst == null) {
							return;
						}
						news.clear();
						news = rst;
						// Creates the adapter here if neither FETCH_RST nor an earlier refresh has
						// made one.
						if (nla == null) {
							nla = new NewsListAdapter(mContext, wf_news_list, news);
							wf_news_list.setAdapter(nla);
						}
						nla.set_items(news);
						mPullDownView.setMore(true);
						nla.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	@Override
	public void onLoadMore() {
		// Read on the main thread before the worker starts, so the offset matches the list
		// currently shown.
		currentIndex = news.size();
		new Thread() {
			@Override
			public void run() {
				List<News> fetched;
				try {
					fetched = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID).getNews(currentSelectNewsType, currentIndex, 20);
				} catch (Exception e) {
					fetched = null;
				}
				final List<News> tmpNews = fetched;
				handler.post(new Runnable() {
					@Override
					public void run() {
						mPullDownView.onLoadMoreComplete();
						if (tmpNews == null) {
							return;
						}
						news.addAll(tmpNews);
						// A short page ends paging: e.g. 7 items returned for a request of 20 turn
						// load-more off until a later full page or refresh turns it back on.
						if (tmpNews.size() < 20) {
							mPullDownView.setMore(false);
						}else{
							mPullDownView.setMore(true);
						}
						nla.set_items(news);
						nla.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key down is consumed so the default back handling never runs; the release then
		// calls goBack.
		if (event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode() ==  KeyEvent.KEYCODE_BACK) {
			return true;
		}else if(event.getAction()==KeyEvent.ACTION_UP && event.getKeyCode() ==  KeyEvent.KEYCODE_BACK){
			goBack();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * Opens the main screen through MyApplication and closes this one, for both the header back
	 * option and the back key.
	 */
	public void goBack(){
		MyApplication.gotoMainActivity(this);
		finish();
	}
}
