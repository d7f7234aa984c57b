/*
 * Shows the prize winners of one activity, with its title and award deadline. onCreate reads the
 * activity_id extra (0 if absent), requests that activity through Activites with the handler and
 * shows a loading dialog. On ACTIVITY_BYID the handler keeps the activity in temp_activity, sets
 * up the detail button by activity type, fills the list from the activity's prizes and writes the
 * title and deadline. The detail button reads temp_activity later, so it does nothing until that
 * reply has arrived.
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.adapter.WinnerListAdapter;
import com.melvetro.gc.utils.Activites;
import com.melvetro.gc.utils.Comments;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.Prize;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**活动的中奖列表页
 */
public class WF_WinnerList_Activity extends Activity {

	private  ListView wf_winner_list;
	private  TextView wf_activity_name;
	private TextView wf_activity_validity;
	private Context mContext;
	private LoadingDialogUtil ldu;
	private com.privaria.easyplay.bean.v1_9_3.Activity temp_activity;
	private final int EASYGAMEID = 1181;//此游戏不跳转游戏详情
	private Button wf_appdetail;
	private int appID = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE); 	
		super.onCreate(savedInstanceState);		
		// Assigned before the first getNewId resource lookup on this screen.
		MyApplication.JAR_PACKAGE_NAME = getPackageName() + ".R";
		setContentView(MyApplication.getNewId("layout", "wf_winnerlist_activity"));
		mContext = this;
		// Without the extra the activity with id 0 is requested.
		int activity_id = getIntent().getIntExtra("activity_id", 0);
		//查询出 总共某活动的中奖列表 
		wf_winner_list = (ListView)findViewById(MyApplication.getNewId("id", "wf_winner_list"));
		wf_activity_name = (TextView)findViewById(MyApplication.getNewId("id", "wf_activity_name"));
		wf_activity_validity = (TextView)findViewById(MyApplication.getNewId("id", "wf_activity_validity"));
		ImageView wf_backbtn = (ImageView)findViewById(MyApplication.getNewId("id", "wf_backbtn"));
	
		wf_winner_list.setDivider(null);
		wf_winner_list.setSelector(MyApplication.getNewId("drawable", "wf_listitem_bg"));
		Activites activites = new Activites(mContext);
		// handler is a field initialised with the instance, so it already exists here even though
		// it is declared further down.
		activites.getActivityById(activity_id,handler);
		 ldu = new LoadingDialogUtil(mContext);
		 ldu.show(MyApplication.getNewId("string", "wf_loading"));
		 wf_backbtn.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Pressing shows the pressed background; releasing clears it and closes the
					// screen.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						wf_backbtn.setBackgroundResource(MyApplication.getNewId( "drawable", "wf_activity_anxiaqudxiaoguo"));
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						wf_backbtn.setBackgroundResource(0);
						WF_WinnerList_Activity.this.finish();
					}
					// Consuming ACTION_DOWN is what makes the view receive the later ACTION_UP
					// that finishes the screen.
					return true;
				}
			});
		 
		 wf_appdetail = (Button)findViewById(MyApplication.getNewId("id", "wf_appdetail"));
		 wf_appdetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Type 3 leads to the boutique page. Every other type leads to the activity's app
				// detail, except for EASYGAMEID. Before the activity has loaded the tap does nothing.
				if(temp_activity == null){
					return;
				}
				if(temp_activity.getActivityType()==3){
					//精品推荐
					Intent intent = new Intent(mContext,WF_BoutiqueRecom_Activity.class);
										
					startActivity(intent);
				}else{
				Application app = null;
				try {
					app = temp_activity.getApp();
					// If getApp returns null, getId throws, the catch below swallows it and
					// nothing opens.
					if(app.getId() != EASYGAMEID){
					GameDetail gd = new GameDetail(WF_WinnerList_Activity.this);
					gd.goGameDetailto(app);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
				
			}
		});
	}

	/**
	 * Runs on the main thread; every message first hides the loading dialog.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			ldu.hide();
			switch (msg.what) {
			case Activites.ACTIVITY_BYID:
			
				 temp_activity = (com.privaria.easyplay.bean.v1_9_3.Activity) msg.obj;			
				try {
					int activitytype = temp_activity.getActivityType();
					// Types 1, 5, 6 and 7 label the button as app detail; 2, 3 and 4 hide it, type
					// 3 after setting the boutique label; any other type keeps the layout's
					// default button.
					switch (activitytype) {
					case 1:{
						wf_appdetail.setText(mContext.getResources().getString(MyApplication.getNewId("string", "wf_allactivity_appdetailbtn")));
						}
					break;
					case 2:{
						
						wf_appdetail.setVisibility(View.GONE);
						
					}
					break;
					case 3:{
						//精品推荐
						wf_appdetail.setText(mContext.getResources().getString(MyApplication.getNewId("string", "wf_boutique")));
						wf_appdetail.setVisibility(View.GONE);
					}
					break;
					case 4:{
						wf_appdetail.setVisibility(View.GONE);
						
					}
					break;
					case 5:{
						wf_appdetail.setText(mContext.getResources().getString(MyApplication.getNewId("string", "wf_allactivity_appdetailbtn")));
					}
					break;
					case 6:{
						wf_appdetail.setText(mContext.getResources().getString(MyApplication.getNewId("string", "wf_allactivity_appdetailbtn")));
					}
					break;
					case 7:{
						wf_appdetail.setText(mContext.getResources().getString(MyApplication.getNewId("string", "wf_allactivity_appdetailbtn")));
					}
					break;
					}
								
					List<Prize> prizes = temp_activity.getPrizes();
					// The adapter is set before the title and date, so a failure further down
					// still leaves the winner list shown.
					WinnerListAdapter adapter = new WinnerListAdapter(mContext,wf_winner_list,prizes);
					wf_winner_list.setAdapter(adapter);
					
					String title = temp_activity.getTitle();
					Date awarddeadline = temp_activity.getAwardDeadline();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// A null deadline makes format throw; the catch then skips both text fields,
					// leaving the name and validity unset.
					String time = sdf.format(awarddeadline);
					wf_activity_name.setText(title);
					// The label and the yyyy-MM-dd date are joined with no separator.
					wf_activity_validity.setText(getResources().getString(MyApplication.getNewId("string", "wf_activity_awarddeadline"))+time);
				} catch (Exception e) {
					e.printStackTrace();
				}	
				
				break;
				// Comments.COMMENT_ERROR is treated as a failed load: a retry toast is shown and
				// temp_activity stays null.
				case Comments.COMMENT_ERROR:
					Toast.makeText(mContext, mContext.getResources().getString(MyApplication.getNewId("string", "wf_query_retry")), Toast.LENGTH_SHORT).show();			
					break;
			}
		}
	};
}
