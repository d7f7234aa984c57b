/*
 * Shows one promotional activity, fetched by the id in the "activity_id" intent extra, and lets a
 * logged-in user join or share it. onCreate finds the views, wires every listener and calls
 * initDate, whose background fetch stores temp_activity and posts message 0 to the main-thread
 * handler, which fills the title, dates, prizes, introduction and picture gallery. Joining reads
 * the "isonline" flag in the "userstatus" preferences; when it is unset, LoginActivity runs for
 * result and onActivityResult resumes the join. joinActivityByType picks the flow by activity
 * type: an install or download check, a direct join, a mobile-number or nickname dialog, or a
 * points confirmation. Every flow ends in jion_activity, whose outcome comes back to the same
 * handler as message 1 or 806.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.download.MultiDownLoadDBHelper;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.GameInfor;
import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.StatisticsUtil;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.utils.task.TaskManager;
import com.melvetro.gc.widget.CustomDialog;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.OnlinePicture;
import com.privaria.easyplay.bean.v1_9_3.Prize;
import com.privaria.easyplay.bean.v1_9_3.ShareRecord;
import com.privaria.easyplay.bean.v1_9_3.User;
import com.privaria.easyplay.service.EasyPlayService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 活动详情页
 */
public class WF_ActivityPlace_Activity extends Activity {
	private TextView wf_activity_name; //活动名称
	private TextView wf_activity_validity; //活动时效
	private TextView wf_activity_introduce; //活动介绍
	private Gallery wf_activity_pictures; //游戏背景图
	/**
	 * Written by the fetch thread in initDate and read by the handler and the listeners; the
	 * button listeners return early while it is null.
	 */
	private com.privaria.easyplay.bean.v1_9_3.Activity temp_activity; //活动
    /**
     * App id for which the detail button does nothing; any other app opens its game detail page.
     */
    private final int EASYGAMEID = 1181;
	private CustomDialog alertDialog;

	/**
	 * Index of the gallery picture chosen with the arrow buttons, kept between 0 and max-1 by
	 * their handlers; onItemSelected does not update it, so a swipe leaves it unchanged.
	 */
	private int curent = 0;
	/**
	 * Picture count of the loaded activity, set by handler message 0 and used as the upper bound
	 * for the arrow buttons.
	 */
	private int max;
	/**
	 * 0 while the introduction is collapsed to 2 lines, 1 while it is expanded to 200; both toggle
	 * listeners share it.
	 */
	private int flag_more = 0;
	
	private Button wf_appdetail; //游戏详情///推荐精品
	private Button wf_jionactivity; //参加活动

	private SharedPreferences spSettings = null;
	private SharedPreferences.Editor speEditor = null;
	
	private Context mContext;

	 private GameInfor infor = null;
	 /**
	  * The "userstatus" preferences, where isLogin reads "isonline" and joinActivityByType reads
	  * "username".
	  */
	 private SharedPreferences sp = null;
	 private SharedPreferences.Editor ed = null;
	 
	 private LoadingDialogUtil ldu;
	 private LinearLayout ll;
	 /**
	  * Share text, rebuilt on each share click from three string resources placed around the app
	  * name and download URL.
	  */
	 private String sendMsg;
	 /**
	  * App id of the loaded activity, or 0 when the activity has no app; written by the fetch
	  * thread.
	  */
	 private int appID = 0;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Every layout, id, string and drawable here is looked up by type and name through
		// getNewId, and this field is assigned before the first such lookup.
		MyApplication.JAR_PACKAGE_NAME = getPackageName() + ".R";
		setContentView(MyApplication.getNewId("layout", "wf_activityplace_activity"));
		mContext = this;
		
		ldu = new LoadingDialogUtil(this);
		
		// Mode 0 is Context.MODE_PRIVATE, so these preferences are private to the app.
		sp=getSharedPreferences("userstatus", 0);
		ed=sp.edit();
		
		spSettings = getSharedPreferences("weifengGC", 0); /* xml 文件名称 */
		speEditor = spSettings.edit();

		// Row that handler message 0 hides for activity types 2, 3 and 4.
		ll = (LinearLayout)findViewById(MyApplication.getNewId("id", "tableRow9"));
		 wf_appdetail = (Button)findViewById(MyApplication.getNewId("id", "wf_appdetail")); //查看游戏详情
		 wf_jionactivity = (Button)findViewById(MyApplication.getNewId("id", "wf_jionactivity")); //参加活动
		// Defaults to 0 when the caller passed no "activity_id" extra; the id is handed straight
		// to initDate.
		final int activity_id = getIntent().getIntExtra("activity_id", 0);
		
		 wf_activity_name = (TextView)findViewById(MyApplication.getNewId("id", "wf_activity_name")); //活动名称
		 wf_activity_validity = (TextView)findViewById(MyApplication.getNewId("id", "wf_activity_validity")); //活动时效
		 wf_activity_introduce = (TextView)findViewById(MyApplication.getNewId("id", "wf_activity_introduce")); //活动介绍
		 wf_activity_pictures = (Gallery)findViewById(MyApplication.getNewId("id", "wf_activity_pictures"));//活动背景图
		 
		 final ImageView wf_backbtn = (ImageView)findViewById(MyApplication.getNewId("id", "wf_backbtn")); //返回按钮
		 final ImageView wf_gallerybtn_prve = (ImageView)findViewById(MyApplication.getNewId("id", "wf_gallerybtn_prve")); //上一张按钮
		 final ImageView wf_gallerybtn_next = (ImageView)findViewById(MyApplication.getNewId("id", "wf_gallerybtn_next")); //下一张按钮

		 Button wf_share = (Button)findViewById(MyApplication.getNewId("id", "wf_share")); //分享按钮
		 final TextView wf_openmore = (TextView)findViewById(MyApplication.getNewId("id", "wf_openmore"));//更多按钮
		 
        // The listeners below read temp_activity, which is null until the background load in
        // initDate finishes; until then (or after a failed load) their taps do nothing.
        initDate(activity_id);
        
        
		// Swaps the arrow icons on each selection. Position 0 gets the drawables the Chinese
		// comment describes as greyed for previous; otherwise the position is compared with
		// getChildCount, the number of child views the Gallery has laid out, not the adapter's
		// item count.
		wf_activity_pictures.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				//如果当前图片为第一张时间，上一个按钮图标变灰
				if (arg2 == 0) 
				{
					wf_gallerybtn_prve.setImageResource(MyApplication.getNewId("drawable", "wf_activity_zuojiant"));
					wf_gallerybtn_next.setImageResource(MyApplication.getNewId("drawable", "wf_activity_youjiant"));

				} else if (arg2 == wf_activity_pictures.getChildCount()) //如果当前图片为最一张时间，下一个按钮图标变灰
				{
					wf_gallerybtn_prve.setImageResource(MyApplication.getNewId("drawable", "wf_activity_zuojiant1"));
					wf_gallerybtn_next.setImageResource(MyApplication.getNewId("drawable", "wf_activity_youjiantou1"));

				} else //否则都点亮
				{
					wf_gallerybtn_prve.setImageResource(MyApplication.getNewId("drawable", "wf_activity_zuojiant1"));
					wf_gallerybtn_next.setImageResource(MyApplication.getNewId("drawable", "wf_activity_youjiant")); 
				} 
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}});
		 
		 // Acts only on ACTION_UP and returns true, so the whole gesture is consumed and no click
		 // follows. Example with max = 3 and curent = 2: the selection becomes 1, curent becomes
		 // 1, neither end is reached, and both arrows are lit; a second tap reaches 0 and greys
		 // the previous arrow.
		 wf_gallerybtn_prve.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(curent<=0){
						wf_activity_pictures.setSelection(0);
						curent = 0;
					}else{
						wf_activity_pictures.setSelection(curent-1);
						curent -= 1;
						if(curent == 0){
							wf_gallerybtn_prve.setImageResource(MyApplication.getNewId("drawable", "wf_activity_zuojiant"));
						}else if(curent == max-1){
							wf_gallerybtn_next.setImageResource(MyApplication.getNewId("drawable", "wf_activity_youjiantou1"));
						}else{
							wf_gallerybtn_prve.setImageResource(MyApplication.getNewId("drawable", "wf_activity_zuojiant1"));
							wf_gallerybtn_next.setImageResource(MyApplication.getNewId("drawable", "wf_activity_youjiant"));
						}
					}
				}
				return true;
			}
		});
		 // Mirror of the previous-arrow handler. Example with max = 3 and curent = 1: the
		 // selection becomes 2, which equals max-1, so the next arrow gets its greyed icon; a
		 // further tap clamps the selection and curent at 2.
		 wf_gallerybtn_next.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_UP){
						if(curent>=max-1){
							wf_activity_pictures.setSelection(max-1);
							curent = max-1;
						}else{
							wf_activity_pictures.setSelection(curent+1);
							curent += 1;
							if(curent == 0){
								wf_gallerybtn_prve.setImageResource(MyApplication.getNewId("drawable", "wf_activity_zuojiant"));
							}else if(curent == max-1){
								wf_gallerybtn_next.setImageResource(MyApplication.getNewId("drawable", "wf_activity_youjiantou1"));
							}else{
								wf_gallerybtn_prve.setImageResource(MyApplication.getNewId("drawable", "wf_activity_zuojiant1"));
								wf_gallerybtn_next.setImageResource(MyApplication.getNewId("drawable", "wf_activity_youjiant"));
							}
						}
					}
					return true;
				}
			});
		 
		 // Shows a pressed background on ACTION_DOWN, then clears it with resource 0 and finishes
		 // the activity on ACTION_UP.
		 wf_backbtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					wf_backbtn.setBackgroundResource(MyApplication.getNewId("drawable", "wf_activity_anxiaqudxiaoguo"));
				}
				if(event.getAction()==MotionEvent.ACTION_UP){
					wf_backbtn.setBackgroundResource(0);
					finish();
				}
				return true;
			}
		});
		
		 // A logged-in tap joins at once by type. A logged-out tap opens login for result, and
		 // onActivityResult continues the join when login reports 20.
		 wf_jionactivity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(temp_activity == null){
						return;
					}
					try {
						if(isLogin()){
							int type = temp_activity.getActivityType();
							joinActivityByType(type);
						}else{
							Intent intent = new Intent();
							intent.setClass(WF_ActivityPlace_Activity.this, LoginActivity.class);
							// Request code 0 is the only code onActivityResult handles.
							startActivityForResult(intent, 0);
						}
					} catch (Resources.NotFoundException e1) {
						e1.printStackTrace();
					}
				}
			});
		 
		 // Sharing needs login but, unlike joining, starts login without a result, so the share is
		 // not resumed after logging in.
		 wf_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(temp_activity == null){
						return;
					}
					if(isLogin()){
			            sendMsg = getResources().getString(
			                    MyApplication.getNewId("string", "wf_sharecontent1")
			            )+temp_activity.getApp().getAppName()
			            +getResources().getString(MyApplication.getNewId("string", "wf_sharecontent2"))
			            +temp_activity.getApp().getDownloadUrl()+getResources().getString(MyApplication.getNewId("string", "wf_sharecontent3"));

			            // Passes the first picture of the activity, the app download URL, the
			            // activity id and the SHARE_ACTIVITY record type, the last two converted
			            // to strings.
			            MyApplication.shareBySystem(mContext, sendMsg,
			            		temp_activity.getPics().get(0),
			            		temp_activity.getApp().getDownloadUrl(),
			            		String.valueOf(temp_activity.getId()),
			            		String.valueOf(ShareRecord.SHARE_ACTIVITY));
					}else{
		            	Intent intent = new Intent(WF_ActivityPlace_Activity.this ,LoginActivity.class);
		            	startActivity(intent);
					}
				}
			});
		 
		 // Tapping this label and tapping the introduction run the same toggle on flag_more, so
		 // either one expands or collapses the text and keeps the label's icon and text in step.
		 wf_openmore.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){			
					if(flag_more == 0){
						wf_activity_introduce.setMaxLines(200);						
						wf_openmore.setBackgroundResource(MyApplication.getNewId("drawable", "wf_activity_shouqi"));
						wf_openmore.setText(getResources().getString(
			                    MyApplication.getNewId("string", "wf_lowbtn")
			            ));
	
						flag_more = 1;
					}else{
						wf_activity_introduce.setMaxLines(2);
						wf_openmore.setBackgroundResource(MyApplication.getNewId("drawable", "wf_activity_zhankai"));
						wf_openmore.setText(getResources().getString(
			                    MyApplication.getNewId("string", "wf_activity_moreintroduce")
			            ));				
						flag_more = 0;
					}
				}
				return true;
			}
		});
		 wf_activity_introduce.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){			
						if(flag_more == 0){
							wf_activity_introduce.setMaxLines(200);						
							wf_openmore.setBackgroundResource(MyApplication.getNewId("drawable", "wf_activity_shouqi"));
							wf_openmore.setText(getResources().getString(
				                    MyApplication.getNewId("string", "wf_lowbtn")
				            ));
		
							flag_more = 1;
						}else{
							wf_activity_introduce.setMaxLines(2);
							wf_openmore.setBackgroundResource(MyApplication.getNewId("drawable", "wf_activity_zhankai"));
							wf_openmore.setText(getResources().getString(
				                    MyApplication.getNewId("string", "wf_activity_moreintroduce")
				            ));			
							flag_more = 0;
						}
					}
					return true;
				}
			});
		 
		 // Type 3 activities open the boutique recommendation list instead of a game. For other
		 // types the app's detail page opens and a statistics record is added with the app id and
		 // the codes 2 and 13.
		 wf_appdetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(temp_activity == null){
						return;
					}
					if(temp_activity.getActivityType() == 3){ //精品推荐
						Intent intent = new Intent(mContext, WF_BoutiqueRecom_Activity.class);
						startActivity(intent);
					}else{
					try {
						Application app = temp_activity.getApp();						
						// For the app with id EASYGAMEID this branch is empty, so the click has no
						// effect.
						if(app.getId()==EASYGAMEID){ //该游戏为易玩
							
						}else{
							GameDetail gd = new GameDetail(WF_ActivityPlace_Activity.this);
							gd.goGameDetailto(app);
						    
						    StatisticsUtil su = new StatisticsUtil(mContext);
						    su.addStatisticsRecord(app.getId(), 2, 13);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				}
			});
	}
	
	/**
	 * Confirms a download of the activity's game; only the type-1 join path calls it, and only
	 * when no download record exists. OK copies the app's fields into a GameInfor and starts a
	 * download; Cancel just closes the dialog.
	 */
	void showDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(WF_ActivityPlace_Activity.this);
		builder.setTitle(getResources().getString(
				MyApplication.getNewId("string", "wf_note")
		));
				
		builder.setMessage(getResources().getString(MyApplication.getNewId("string", "wf_jiondialog")));
		
		builder.setPositiveButton(getResources().getString(
				MyApplication.getNewId("string", "wf_ok")
		), new DialogInterface.OnClickListener(){					
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Application app = temp_activity.getApp();

				infor = new GameInfor();
				infor.SetGameID(app.getId());
				infor.SetGameName(app.getAppName());
				infor.SetPackageName(app.getPackageName());
				infor.SetDownUri(app.getDownloadUrl());
				infor.SetIcoName(app.getIcon());
				infor.SetPackageSize(app.getSize());
				// The download name is the app id plus ".apk", so app id 42 gives "42.apk";
				// joinActivityByType looks up the same name to find this download later.
				StringBuffer sb = new StringBuffer();
				sb.append("" + app.getId());
				sb.append(".apk");
				String apkname = sb.toString();
				infor.SetGameAPKname(apkname);
				infor.SetGameIntroduce(app.getDescription());
				List<OnlinePicture> pics = app.getPics();
				ArrayList<String> myPics = new ArrayList<String>();
				// Keeps only each picture's address string for the GameInfor picture list.
				for(int i=0; i<pics.size(); i++){
					OnlinePicture pic = pics.get(i);
					myPics.add(pic.getAddress());
				}
				infor.SetGamePicsList(myPics);
				
				// Both icon URLs join the same fixed server resource prefix with the app's icon
				// name.
				String img = "http://203.0.113.10/res/" + app.getIcon();
				infor.SetGameIcoUri(img);
				
				final String iconUrl = "http://203.0.113.10/res/" + infor.GetIcoName();
				// Registers the download with MultiDownloadService under the ".apk" name built
				// above, with the game's id, URL, name, icon URL, size and package name.
				MultiDownloadService.startDownload(infor.GetGameID(),
						infor.GetGameAPKname(),
						infor.GetDownUri(),
						infor.GetGameName(),
						iconUrl,
						infor.GetPackageSize(),
						infor.GetPackageName(),
						true);
		
				Toast.makeText(WF_ActivityPlace_Activity.this, getResources().getString(
						MyApplication.getNewId("string", "wf_jiondownload")
				), Toast.LENGTH_SHORT).show();
			}});
		
		builder.setNegativeButton(getResources().getString(
				MyApplication.getNewId("string", "wf_cancle")
		), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Shows the loading dialog, then fetches the activity on a background thread. temp_activity
	 * and appID are written from that thread, and the UI is filled only after message 0 reaches
	 * the handler on the main thread. If the fetch fails, message 1000 hides the loading dialog and
	 * asks for a retry; temp_activity stays null and the buttons that need it do nothing.
	 */
	private void initDate(final int activity_id){
		// The loading dialog is shown before the thread starts and hidden by handler message 0 or
		// 1000, whichever the fetch sends.
		ldu.show(MyApplication.getNewId("string", "wf_activity_loading"));
	    new Thread(){
	    	public void run(){
	    		try {
					EasyPlayService ess = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
					temp_activity = ess.getActivity(activity_id);
					//游戏是否可处理为空
					if(temp_activity.getApp()==null){
						appID = 0;
					}else{
						appID = temp_activity.getApp().getId();
					}
		    		handler.sendEmptyMessage(0);
	    		} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1000);
				}
	    	}
	    }.start();
	}
		
	/**
	 * Request code 0 comes only from the join button when logged out. RESULT_CANCELED shows the
	 * join-failed toast. 20 (LoginActivity's result after a login) resumes the join with the loaded
	 * activity's type. Other result codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0:
				if(resultCode == RESULT_CANCELED){
					Toast.makeText(WF_ActivityPlace_Activity.this, getResources().getString(
							MyApplication.getNewId("string", "wf_jion_failed")
					), Toast.LENGTH_SHORT).show();
				}
				if(resultCode == 20){
					// temp_activity is loaded here, because request code 0 comes only from the
					// join button, which returns early while it is null.
					joinActivityByType(temp_activity.getActivityType());
				}
				break;
		}
	}
	
	/**
	 * Created during field initialisation, so it binds to the main thread's looper. Message 0
	 * comes from initDate. Messages 1 and 806 carry an int under "msg" in their data, and this
	 * handler is passed to attendActivity. Message 1000 hides the loading dialog and shows a retry
	 * toast.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0: //初始数据完成
					ldu.hide();
					try {
						int activityType = temp_activity.getActivityType();
						// Types 1, 5, 6 and 7 relabel the detail button; type 2 hides the row and
						// the join button; type 3 relabels the detail button for the boutique list
						// and hides the row; type 4 hides only the row; any other type keeps the
						// layout as inflated.
						switch(activityType){
						case 1:
						case 5:
						case 6:
						case 7:
							wf_appdetail.setText(mContext.getResources().getString(MyApplication.getNewId("string", "wf_allactivity_appdetailbtn")));
							break;
						case 2:
							ll.setVisibility(View.GONE);
							wf_jionactivity.setVisibility(View.GONE);
							break;
						case 3:
							wf_appdetail.setText(mContext.getResources().getString(MyApplication.getNewId("string", "wf_boutique")));
							ll.setVisibility(View.GONE);
							break;
						case 4:
							ll.setVisibility(View.GONE);
							break;
						default:
							break;
						}
					
						// Sets the bound the arrow buttons clamp to; before this message max is 0.
						max = temp_activity.getPics().size();
						   String title = temp_activity.getTitle();                  
					                  Date date1 = temp_activity.getStartTime();                  
					                 Date date2 = temp_activity.getEndTime();                  
					                // Only the date part of the start and end times is shown; the
					                // validity text is the start label, start date, end label and
					                // end date joined in that order.
					                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");                  
					                String starttime = sdf.format(date1);                  
					                String endtime = sdf.format(date2);                 
					                wf_activity_name.setText(title);                  
					                wf_activity_validity.setText((getResources().getString(MyApplication.getNewId("string", "wf_activity_starttime"))+starttime+getResources().getString(MyApplication.getNewId("string", "wf_activity_endtime"))+endtime));                  
					                // Each prize inflates one wf_prize_item row (type, name in the
					                // wf_kh1 and wf_kh2 strings, picture) and appends it to this
					                // container.
					                final LinearLayout wf_ll_showprize = (LinearLayout)findViewById(MyApplication.getNewId("id", "wf_ll_showprize"));                  
					                 List<Prize> prizes = temp_activity.getPrizes();                  
					                 for(int i =0;i<prizes.size();i++){                                          
					                 View view = View.inflate(WF_ActivityPlace_Activity.this, MyApplication.getNewId("layout", "wf_prize_item"), null);                                                   
					                 TextView wf_prize_type = (TextView)view.findViewById(MyApplication.getNewId("id", "wf_prize_type"));                                                   
					                 TextView wf_prize_name = (TextView)view.findViewById(MyApplication.getNewId("id", "wf_prize_name"));                                                  
					                 ImageView wf_prize_pic = (ImageView)view.findViewById(MyApplication.getNewId("id", "wf_prize_pic"));                                                 
					                 wf_prize_type.setTextSize(10);                                                  
					                 wf_prize_name.setTextSize(10);                                                  
					                 wf_prize_type.setText(prizes.get(i).getPrizeType());                                                  
					                 wf_prize_name.setText(getResources().getString(MyApplication.getNewId("string", "wf_kh1"))+prizes.get(i).getPrizeName()+getResources().getString(MyApplication.getNewId("string", "wf_kh2")));                                                                                                   
					                 // The tag is the same URL that is passed to the image loader
					                 // for this ImageView.
					                 wf_prize_pic.setTag("http://203.0.113.10/res/"+prizes.get(i).getPicture());                                                  
					                 // A non-null return is applied at once; otherwise the picture
					                 // is set later through the callback once it is loaded.
					                 Drawable cachedImage =  MultiDownloadService.getImageLoader().loadDrawable(wf_prize_pic,
					                         "http://203.0.113.10/res/"+prizes.get(i).getPicture(), new ImageLoader.ImageCallback() {                                                         
					                         @Override                                                 
					                         public void iamgeLoaded(ImageView imageView,                                                         
					                                 Drawable imageDrawable,String imageString) {
					                          if (imageView != null && imageDrawable!=null) {                                                         
					                                 imageView.setImageDrawable(imageDrawable);                                                                                                                  
					                          }                                                     
					                       }                                              
					                 });                                             
					                 if (cachedImage != null){                                                    
					                         wf_prize_pic.setImageDrawable(cachedImage);                                             
					                }                                            
					                 wf_ll_showprize.addView(view);                                 
					                 }                  
					                 String content = temp_activity.getContent();                  
					                 wf_activity_introduce.setText(content);                  
					                 // The gallery adapter receives the activity's picture names;
					                 // ImageAdapter adds the server prefix itself.
					                 ImageAdapter adapter = new ImageAdapter(WF_ActivityPlace_Activity.this, temp_activity.getPics());                  
					                 wf_activity_pictures.setAdapter(adapter);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			case 1:
			case 806:
				// The join result is an int under "msg". 0 shows the success toast and 101, 102,
				// 103 and 106 each map to their own string; 104 and 105 both show wf_msg2, so a
				// result of 105 looks the same as 104; any other code shows the join-failed toast.
				Bundle bd = msg.getData();
		        int joinResult = bd.getInt("msg");
				if(joinResult==0){
			        Toast.makeText(WF_ActivityPlace_Activity.this, getResources().getString(MyApplication.getNewId("string", "wf_jion_success")), Toast.LENGTH_SHORT).show();
				}else if(joinResult == 101){
					Toast.makeText(WF_ActivityPlace_Activity.this, getResources().getString(
							MyApplication.getNewId("string", "wf_jion_ed")
					), Toast.LENGTH_SHORT).show();
				}else if(joinResult == 102){
					Toast.makeText(WF_ActivityPlace_Activity.this, getResources().getString(
							MyApplication.getNewId("string", "wf_jion_again")
					), Toast.LENGTH_SHORT).show();
				}else if(joinResult == 103){
					Toast.makeText(WF_ActivityPlace_Activity.this, getResources().getString(
							MyApplication.getNewId("string", "wf_jionenough")
					), Toast.LENGTH_SHORT).show();
				}else if(joinResult == 104){
					Toast.makeText(WF_ActivityPlace_Activity.this, getResources().getString(
							MyApplication.getNewId("string", "wf_msg2")
					), Toast.LENGTH_SHORT).show();
				}else if(joinResult == 105){
					Toast.makeText(WF_ActivityPlace_Activity.this, getResources().getString(
							MyApplication.getNewId("string", "wf_msg2")
					), Toast.LENGTH_SHORT).show();
				}else if(joinResult == 106){
					Toast.makeText(WF_ActivityPlace_Activity.this, getResources().getString(
							MyApplication.getNewId("string", "wf_msg3")
					), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(WF_ActivityPlace_Activity.this, getResources().getString(
							MyApplication.getNewId("string", "wf_jion_failed")), Toast.LENGTH_SHORT).show();
				}
				break;
			case 1000:
				ldu.hide();
		        Toast.makeText(mContext,
		        		mContext.getResources().getString(
								MyApplication.getNewId("string", "wf_query_retry")), Toast.LENGTH_SHORT).show();				
				break;
			}
		}
	};
	/**
	 * Does no checks of its own: it hands the id, user name and this activity's handler to
	 * TaskManager, so the outcome arrives later as a handler message.
	 */
	void jion_activity(Integer activityId,String username){
		TaskManager.getInstance(mContext).attendActivity(activityId,username,handler);
	}
    /**
     * Reads the login flag from the "userstatus" preferences and treats a missing flag as logged
     * out.
     */
    boolean isLogin(){
        return sp.getBoolean("isonline", false);
    }
    /**
     * Scans the installed packages for the app's package name first. If none matches,
     * getApplicationInfo throws NameNotFoundException for an unknown package, which the catch
     * turns into false; a missing app or package name also ends in the catch and gives false.
     */
    boolean hasGame(){  	
    	try {
    		String pn = temp_activity.getApp().getPackageName();
    		PackageManager pm = getPackageManager();
    		List<PackageInfo> paklist = pm.getInstalledPackages(0);
    		for (PackageInfo pi : paklist) {
    			if (!pi.packageName.equals(pn)) {
    				continue;
    			}
    			return true;    			
    		}
    		ApplicationInfo pi = pm.getApplicationInfo(pn, 0);
    		if (pi == null) {
    			return false;
    		}
    		return true;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return false;
    }
    /**
     * Returns the state stored in the download record with this name, or -1 when no record exists.
     */
    Integer isDownLoading(String name){
       	MultiDownLoadDBHelper.Info info = MultiDownloadService.getDownloadInfoByName(name);
    	if(info!=null){
    		return info.state;
    	}
    	return -1;
    }
    /**
     * True while places remain: with 49 attendees of 50 it returns true, and at 50 of 50 it
     * returns false.
     */
    boolean isJoining(){

		return temp_activity.getAttendPersonNum()<temp_activity.getMaxPersonNum();
    }
    
    /**
     * The user name comes from the "userstatus" preferences and is "" when none is stored.
     */
    void joinActivityByType(int type){
		final int activityId = temp_activity.getId();
		final String username = sp.getString("username","");
		switch(type){
		// Type 1: with the game installed, a join is sent only while isJoining allows it. Without
		// the game, the download state decides: no record opens the download dialog, while states
		// 4, 1 or 2, and 3 each show their own toast.
		case 1:
			if(hasGame()){
				if(isJoining()){
		    	    jion_activity(activityId,username);			 						
			 }else {
				 Toast.makeText(WF_ActivityPlace_Activity.this, getResources().getString(
							MyApplication.getNewId("string", "wf_jionenough")), Toast.LENGTH_LONG).show(); 
			}
		}else{            	
		//检查游戏是否下载
		StringBuffer sb = new StringBuffer();
		// The download lookup name is the one showDialog registers: the app id plus ".apk".
		sb.append("" + temp_activity.getApp().getId());
		sb.append(".apk");
		int state = isDownLoading(sb.toString());
		// Download states other than -1, 1, 2, 3 and 4 show nothing.
		if(state == -1){
			showDialog();
		 }else if(state == 4){
			 Toast.makeText(WF_ActivityPlace_Activity.this, getResources().getString(
						MyApplication.getNewId("string", "wf_jiondownloaded")), Toast.LENGTH_LONG).show();
		 }else if(state == 2 || state == 1){
			 Toast.makeText(WF_ActivityPlace_Activity.this, getResources().getString(
						MyApplication.getNewId("string", "wf_jiondownloading")), Toast.LENGTH_LONG).show();
		 }else if(state == 3){
			 Toast.makeText(WF_ActivityPlace_Activity.this, getResources().getString(
						MyApplication.getNewId("string", "wf_jiondownloadpause")), Toast.LENGTH_LONG).show();
		 }
		}
			break;
		// Type 2 joins with no extra check.
		case 2:
			jion_activity(activityId,username);
			break;
		// Type 3 first asks for a mobile number through the type-4 edit dialog, which joins after
		// a successful update.
		case 3:
			createModifyDialog(4, activityId);				
			break;
		//积分抽奖
		case 4:
			// Type 4 asks the user to confirm spending points before joining.
			showDialog1(activityId,username);
			break;
		// Types 5 and 6 need a nickname; a stored "nick" that is empty or only spaces opens the
		// nickname dialog first. Type 7 and unknown types reach the default branch and do nothing.
		case 5:
		case 6:
			//是否设置昵称
			String nick = UserPreferenceUtil.getStringPref(mContext, "nick", "").trim();
			if(nick.length()<1){
				createModifyDialog(1, activityId);
			}else{
				jion_activity(activityId,username);
			}
			break;
		default:break;
		}          	
    }
    /**
     * The message fills the wf_need format with the activity title, its point cost and the user's
     * stored "point" value, which defaults to "0".
     */
    void showDialog1(final Integer activityId,final  String username){
    	try {
            CustomDialog.Builder cb = new CustomDialog.Builder(WF_ActivityPlace_Activity.this);
            cb.setTitle(
                    mContext.getResources().getString(
                            MyApplication.getNewId("string",
                                    "wf_activity_jionbtn")
                    )
            );
            String msgFormat = mContext.getString(MyApplication.getNewId("string",
                    "wf_need"));
            String msgStr = String.format(msgFormat,
                    temp_activity.getTitle(),
                    temp_activity.getConsumeIntegral(),
    				UserPreferenceUtil.getStringPref(mContext, "point", "0"));
            cb.setMessage(msgStr);
            cb.setPositiveButton(
                    getResources().getString(
                            MyApplication.getNewId("string",
                                    "wf_ok")
                    ),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface arg0,
                                int arg1) {
                        	// Points must be strictly greater than the cost: with 100 points and a
                        	// cost of 100 the no-points toast shows, while 101 points send the
                        	// join.
                        	if(Integer.valueOf(UserPreferenceUtil.getStringPref(mContext, "point", "0"))>temp_activity.getConsumeIntegral().intValue()){ 
                        		jion_activity(activityId,username);
                        	
          		            }else{	
          		            	Toast.makeText(mContext, 
          						  				mContext.getResources().getString(
          		    		                    MyApplication.getNewId("string", "wf_nopoints")), Toast.LENGTH_SHORT).show();                      		            	
          		            }                           	
                        }
                    });
            cb.setNegativeButton(
                    getResources().getString(
                            MyApplication.getNewId("string",
                                    "wf_cancle")
                    ),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                        }
                    });
            Dialog dialog = cb.create();
            dialog.show();
    	} catch (Exception e) {
			e.printStackTrace();
        }  
    }
    /**
     * Edits a profile field before joining: type 1 edits the nickname and type 4 the mobile
     * number, with the box prefilled from the stored value; any other type gives an empty title
     * and an empty box. OK validates the text, sends it with updateUserInfo, saves it locally and
     * then joins.
     */
    protected void createModifyDialog(int type,final int activityId) {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        final EditText et = new EditText(this);
        et.setBackgroundResource(MyApplication.getNewId(
                "drawable", "wf_search_bg"
        ));
        String strTitle = "";
        String strHint = "";
        String strType = "";
        switch (type) {
            case 1:
                strTitle = mContext.getResources()
                        .getString(MyApplication.getNewId(
                                "string",
                                "wf_personal_editnick"
                        ));
                strHint = UserPreferenceUtil
                        .getStringPref(mContext, "nick", "");
                strType = "nick";
                et.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 4:
            	strTitle = mContext.getResources()
                        .getString(MyApplication.getNewId(
                                "string",
                                "wf_personal_mobile"
                        ));
            	strHint = UserPreferenceUtil
                        .getStringPref(mContext, "mobile", "");
            	strType = "mobile";
            	et.setInputType(InputType.TYPE_CLASS_PHONE);
                // Only the mobile dialog gets this note line above the input box.
                TextView tv = new TextView(this);
                tv.setText(getResources().getString(
                        MyApplication
                                .getNewId(
                                        "string",
                                        "wf_personal_editmobile_note"
                                )
                ));
                tv.setTextColor(getResources().getColor(
                        MyApplication
                                .getNewId(
                                        "color",
                                        "wf_gray_light"
                                )
                ));
                ll.addView(tv);
                break;
        }
        et.setText(strHint);
        // A final copy of the preference key, so the OK listener can store the new value under
        // "nick" or "mobile".
        final String strTypeExt = strType;
        ll.addView(et);
        CustomDialog.Builder cb = new CustomDialog.Builder(
                WF_ActivityPlace_Activity.this);
        cb.setTitle(strTitle)
                .setContentView(ll)
                .setPositiveButton(
                        getResources()
                                .getString(
                                        MyApplication
                                                .getNewId(
                                                        "string",
                                                        "wf_ok"
                                                )),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface arg0,
                                    int arg1) {
                                try {
                                    EasyPlayService eps = EasyPlayService
                                            .getEasyPlayService(MyApplication.CHANNEL_ID);
                                    if (eps == null) {
                                        // Toast.makeText given an int treats it as a string
                                        // resource id, so the id from getNewId is shown as its
                                        // text.
                                        Toast.makeText(
                                                mContext,
                                                MyApplication
                                                        .getNewId(
                                                                "string",
                                                                "wf_internet_wrong"
                                                        ),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        User user = new User();
                                        String userName = UserPreferenceUtil
                                                .getStringPref(
                                                        mContext,
                                                        "username",
                                                        "");
                                        user.setUserName(userName);
                                        if (type == 1) {
                                        	// Nicknames of 10 or more characters are rejected, so
                                        	// 9 characters pass and 10 do not; the empty check
                                        	// comes after the length check.
                                        	if(et.getText().toString().length()>=10){
                                        		Toast.makeText(mContext,
                                                        MyApplication
                                                                .getNewId(
                                                                        "string",
                                                                        "wf_personal_edit_toolong_9"
                                                                ),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                        		return;
                                        	}
                                            if (TextUtils.isEmpty(et
                                                    .getText()
                                                    .toString())) {
                                                Toast.makeText(
                                                        mContext,
                                                        MyApplication
                                                                .getNewId(
                                                                        "string",
                                                                        "wf_passempty"
                                                                ),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                return;
                                            }
                                            user.setName(et.getText().toString());
                                        } else if (type == 4) {
                                        	try{
                                        		String tel = et.getText().toString();
                                        		// Numbers shorter than 11 characters are rejected,
                                        		// so 10 digits fail and 11 pass; longer input is
                                        		// accepted.
                                        		if(tel.length() < 11){
                                                    Toast.makeText(
                                                                mContext,
                                                                getResources()
                                                                        .getString(
                                                                                MyApplication
                                                                                        .getNewId(
                                                                                                "string",
                                                                                                "wf_mobilenumwrong"
                                                                                        ))
                                                                , Toast.LENGTH_SHORT)
                                                                .show();
                                        			return;
                                        		}
                                    			user.setTel(tel);
                                        	}catch(Exception e){
                                        		e.printStackTrace();
                                        	}
                                        }
                                        // A result of 102 shows wf_personal_editnick_in and
                                        // reopens the nickname dialog, with type 1 even when a
                                        // mobile number was being edited; any other result counts
                                        // as success.
                                        if (eps.updateUserInfo(user) == 102) {
                                            Toast.makeText(
                                                    mContext,
                                                    MyApplication
                                                            .getNewId(
                                                                    "string",
                                                                    "wf_personal_editnick_in"
                                                            ),
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                            createModifyDialog(1,activityId);
                                        } else {
                                            // Saved under the key that prefills this dialog, so
                                            // for type 1 it is the "nick" value that types 5 and 6
                                            // check before joining.
                                            UserPreferenceUtil
                                                    .setStringPref(
                                                            mContext,
                                                            strTypeExt,
                                                            et.getText()
                                                                    .toString());
                                            Toast.makeText(
                                                    mContext,
                                                    MyApplication
                                                            .getNewId(
                                                                    "string",
                                                                    "wf_personal_editsuccess"
                                                            ),
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                            // This join takes the user name from
                                            // UserPreferenceUtil, while the other join paths read
                                            // it from the "userstatus" preferences.
                                            jion_activity(activityId,userName);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton(
                        getResources()
                                .getString(
                                        MyApplication
                                                .getNewId(
                                                        "string",
                                                        "wf_cancle"
                                                )),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                            }
                        });
        Dialog dialog = cb.create();
        dialog.show();
    }


	/**
	 * Adapts the list of picture names to the gallery; getItem and getItemId both return the
	 * position itself, and view holds the last view getView returned.
	 */
	public class ImageAdapter extends BaseAdapter {
	    private Context mContext;
	    private List<String> list = new ArrayList<String>();
	    private View view;

	    public ImageAdapter(Context c,List<String> list) {
	        mContext = c;
	        this.list = list;
	    }

	    @Override
	    public int getCount() {
	        return list.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Reuses convertView when the Gallery offers one. The URL is the server resource prefix
	     * plus the picture name; a cached drawable becomes the view's background, while a picture
	     * loaded later is set as its image through the callback.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	if(convertView==null){
	    		view = View.inflate(WF_ActivityPlace_Activity.this, MyApplication.getNewId("layout", "wf_gallery_item"), null);
	    	}else{
	    		view = convertView;
	    	}
	    	ImageView wf_gallery_item_iv = (ImageView)view.findViewById(MyApplication.getNewId("id", "wf_gallery_item_iv"));

	    	wf_gallery_item_iv.setTag("http://203.0.113.10/res/"+list.get(position));
	    	Drawable cachedImage = MultiDownloadService.getImageLoader().loadDrawable(wf_gallery_item_iv,"http://203.0.113.10/res/"+list.get(position), new ImageLoader.ImageCallback() {
	            @Override
	            public void iamgeLoaded(ImageView imageView,
	                    Drawable imageDrawable,String imageString) {
	                if (imageView != null && imageDrawable!=null) {
	                	imageView.setImageDrawable(imageDrawable);
	                 }
	            }
	        });
	        if (cachedImage != null){
	        	wf_gallery_item_iv.setBackgroundDrawable(cachedImage);

	    	}
	        
	        return view;
	    }
	}
}
