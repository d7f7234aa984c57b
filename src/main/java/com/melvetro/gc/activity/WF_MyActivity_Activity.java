/*
 * Shows, as a paged list, the activities of the user named in the stored "username" preference,
 * and opens either the winner list or the activity page when a row is tapped. With the "nodisplay"
 * extra the title bar is hidden and the parent activity serves as context; otherwise this activity
 * is the context and its back button closes it. Each resume reloads with a loading dialog, while
 * scroll-to-end loads skip the dialog. Replies reach the shared handler, which passes them to
 * ScrollMore or shows a retry toast, and hides the dialog in either case.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melvetro.gc.adapter.OldActivitesAdapter;
import com.melvetro.gc.utils.Activites;
import com.melvetro.gc.utils.Comments;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.ScrollMore;
import com.melvetro.gc.utils.UserPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class WF_MyActivity_Activity extends Activity {
	private ListView wf_myactivity_list;
	private OldActivitesAdapter adapter;
	private boolean isScroll = false;
	private Context mContext;
	private List<com.privaria.easyplay.bean.v1_9_3.Activity> myactivity_list = new ArrayList<com.privaria.easyplay.bean.v1_9_3.Activity>();
	private Activites activites;
	private LoadingDialogUtil ldu;
	private List<com.privaria.easyplay.bean.v1_9_3.Activity> temp_list = new ArrayList<com.privaria.easyplay.bean.v1_9_3.Activity>();
	private ScrollMore scrollMore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.getNewId("layout", "wf_myactivity_activity"));
		// With "nodisplay" set, the context stays the parent activity and is used below for the
		// adapter, dialog, toasts and intents.
		mContext = this.getParent();
		if(getIntent().getBooleanExtra("nodisplay", false)){
			RelativeLayout rl=(RelativeLayout)findViewById(MyApplication.getNewId("id", "myactivity_title"));
			rl.setVisibility(View.GONE);
			
		}else{
			mContext = this;
		ImageView wf_backbtn = (ImageView) findViewById(MyApplication.getNewId("id", "wf_backbtn"));
		// Returning true consumes every touch event; the screen closes only on ACTION_UP, when the
		// finger is lifted.
		wf_backbtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
				}
				return true;
			}
		});	
		}
		wf_myactivity_list = (ListView) findViewById(MyApplication.getNewId("id", "wf_myactivity_list"));
		wf_myactivity_list.setSelector(MyApplication.getNewId("drawable", "wf_listitem_bg"));
		wf_myactivity_list.setDivider(null);
		activites = new Activites(mContext);
		ldu = new LoadingDialogUtil(mContext);
		wf_myactivity_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll loads pass true so no loading dialog appears. isScroll stays set until an
				// 801 or 1000 reply arrives.
				if(view.getLastVisiblePosition() == view.getCount()-1 && !isScroll){
					isScroll = true;
					getData(true);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
			wf_myactivity_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				// Closed activities lead to the winner list and open ones to the activity page;
				// both receive the activity id as "activity_id".
				if(myactivity_list.get(arg2).getClosed()){
					intent.setClass(mContext,WF_WinnerList_Activity.class);//中奖名单
				}else{
					intent.setClass(mContext,WF_ActivityPlace_Activity.class);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("activity_id",  myactivity_list.get(arg2).getId());
				startActivity(intent);
			}
		});
		adapter = new OldActivitesAdapter(mContext,myactivity_list,wf_myactivity_list);
		scrollMore = new ScrollMore(mContext, wf_myactivity_list, adapter, myactivity_list);
		wf_myactivity_list.setAdapter(adapter);
	}
	
	/**
	 * The parameter shadows the isScroll field: it only decides whether the loading dialog is
	 * shown, while the field is set by the scroll listener and cleared by the handler.
	 */
	void getData(boolean isScroll){
		if(!isScroll){
			ldu.show(MyApplication.getNewId("string", "wf_loading").intValue());
		}
		String userName = UserPreferenceUtil.getStringPref(mContext, "username", "");
		int start = scrollMore.getStart();
		int ev_activity = scrollMore.getEv_activity();
		activites.getMyActivityByUserName(userName, handler,start,ev_activity);
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Activites.ACTIVITY_MINE:
					temp_list = (List<com.privaria.easyplay.bean.v1_9_3.Activity>)msg.obj;
					// The reply page goes to ScrollMore, which was built on myactivity_list and
					// the adapter.
					scrollMore.updateListViewForMyActivity(temp_list,1);
					isScroll = false;
				break;
				case Comments.COMMENT_ERROR:
					// query failed
					Toast.makeText(mContext, mContext.getResources().getString(MyApplication.getNewId("string", "wf_query_retry")), Toast.LENGTH_SHORT).show();
					isScroll = false;
				break;
			}
			// hide runs for every message, including replies to scroll loads that never showed the
			// dialog and message codes not handled above.
			ldu.hide();
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume also follows onCreate, so this call is the first load as well as the reload on
		// each return.
		getData(false);
	}

}
