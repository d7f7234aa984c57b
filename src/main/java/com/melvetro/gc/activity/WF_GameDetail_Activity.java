/*
 * Hosts a three-tab game detail screen. It reads the game's data from the launching Intent and
 * forwards all of it to the first tab, picking the paid or free tab class by the "isPay" extra.
 * The comments and trends tabs get only the app id. Three radio buttons switch the tabs by tag.
 * The static tabHost, commentnum, commentsRadio and handler let the comments tab update the count
 * label from its own activity. The back key and the header's back action both go through goBack.
 * Results of activities started through this host are passed on to the current tab when it
 * implements OnTabActivityResultListener.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.OnTabActivityResultListener;
import com.melvetro.gc.widget.HeaderView;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.ShareRecord;

import java.util.ArrayList;

public class WF_GameDetail_Activity extends TabActivity implements HeaderView.OnHeaderClickListener , CompoundButton.OnCheckedChangeListener{
	private long appID;
	private float oldprice = 0;
	private float newprice = 0;
	private String downloadUrl;
	private ArrayList<String> pics;
	/**
	 * Static and reassigned in every onCreate, so the static handler always uses the most recently
	 * created instance.
	 */
	private static Context mContext;
	public static TabHost tabHost;
	/**
	 * Starts from the "commentnum" extra; the comments tab later overwrites it with the loaded
	 * list size or adds one per posted comment, then sends message 0.
	 */
	public static int commentnum;
	private String appName;
	/**
	 * Message 0 of handler dereferences this field, so no message may arrive before onCreate has
	 * assigned it.
	 */
	public static RadioButton commentsRadio;
	
	/**
	 * Static so the comments tab can reach it through getHandler(). Message 0 redraws the comment
	 * count label from commentnum and needs commentsRadio and mContext, which are set in onCreate.
	 */
	private static Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				commentsRadio.setText("("+commentnum+")"+mContext.getResources().getString(MyApplication.getNewId("string", "wf_gamedetail_comments")));
				break;
			}
		}};
	
	public static Handler getHandler(){
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//隐藏标题栏
		setTheme(android.R.style.Theme_NoTitleBar);
		super.onCreate(savedInstanceState);

		setContentView(MyApplication.getNewId("layout", "wf_gamedetail"));
		// Must be set before anything posts message 0, because handler reads resources through
		// this context.
		mContext = this;
		
		Intent intent = getIntent();
		// A missing extra gives 0, which is passed on unchanged as the id for every tab.
		appID = intent.getLongExtra("appID", 0);
		appName = intent.getStringExtra("appName");
		
		//收费游戏价格
		boolean isPay = intent.getBooleanExtra("isPay", false);
		// For free games the prices stay 0 and are not put into the bundle, so the free tab never
		// receives price keys.
		if(isPay){
			oldprice = intent.getFloatExtra("appOldPrice", 0);
			newprice = intent.getFloatExtra("appNewPrice", 0);
		}
		
		String packageName = intent.getStringExtra("packageName");
		downloadUrl = intent.getStringExtra("downloadUrl");
		String imageName = intent.getStringExtra("imageName");
		String packagesize = intent.getStringExtra("packagesize");
		String packageAPKname = intent.getStringExtra("packageAPKname");
		String gameintroduce = intent.getStringExtra("gameintroduce");
		String version = intent.getStringExtra("version");
		long versionCode = intent.getLongExtra("versionCode", 0);
		long ding = intent.getLongExtra("ding", 0);
		String gametype = intent.getStringExtra("type");
		String packagedate = intent.getStringExtra("date");
		String pingce = intent.getStringExtra("pingce");
		String gonglve = intent.getStringExtra("gonglve");
		String cundang = intent.getStringExtra("cundang");
		long lefticon = intent.getLongExtra("lefticon", 0);
		String detailurl = intent.getStringExtra("detailurl");
		pics = intent.getStringArrayListExtra("pics");
		String imageIcoUri = intent.getStringExtra("imageIcoUri");
		
		commentnum = intent.getIntExtra("commentnum", 0);
		
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		
		//标题栏
		HeaderView header_view = (HeaderView)findViewById(R.id.wf_gamedetail_header);
		header_view.setOnHeaderClickListener(this);
		header_view.setHeaderTitle(appName);
		
		// The first tab gets every detail extra copied into a bundle under the same keys it was
		// read with. Renaming a key here breaks the tab that reads it.
		Intent intent1 = new Intent();
		
		if(isPay){
			intent1.setClass(mContext, WF_GameDetail_Tab1_ForPayGameActivity.class);
		}else{
			intent1.setClass(mContext, WF_GameDetail_Tab1Activity.class);
		}
		
		Bundle bundle = new Bundle();
		if(isPay){
			bundle.putFloat("appOldPrice", oldprice);
			bundle.putFloat("appNewPrice", newprice);
		}
		
		bundle.putLong("appID", appID);
		bundle.putString("appName", appName);
		bundle.putString("packageName", packageName);
		bundle.putString("downloadUrl", downloadUrl);
		bundle.putString("imageName", imageName);
		bundle.putString("packagesize", packagesize);
		bundle.putString("packageAPKname", packageAPKname);
		bundle.putString("gameintroduce", gameintroduce);
		bundle.putString("imageIcoUri", imageIcoUri);
		bundle.putString("version", version);
		bundle.putLong("versionCode", versionCode);
		bundle.putString("type", gametype);
		bundle.putString("date", packagedate);
		bundle.putString("pingce", pingce);
		bundle.putString("gonglve", gonglve);
		bundle.putString("cundang", cundang);
		bundle.putLong("lefticon", lefticon);
		bundle.putString("detailurl", detailurl);
		bundle.putLong("ding", ding);
		bundle.putStringArrayList("pics", pics);
		intent1.putExtras(bundle);

		// Only the id is passed, under the lowercase key "appid", which both tabs read back with
		// getLongExtra.
		Intent intent2 = new Intent();
		intent2.setClass(mContext, WF_GameDetail_Tab2Activity.class);
		intent2.putExtra("appid", appID);
				
		Intent intent3 = new Intent();
		intent3.setClass(mContext, WF_GameDetail_Tab3Activity.class);
		intent3.putExtra("appid", appID);
		
		// Each tab's tag and label use the same string resource. onCheckedChanged selects tabs by
		// these tags, so the three strings must stay distinct.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(getResources().getString(MyApplication.getNewId("string", "wf_gamedetail_abstruct")))
				.setIndicator(getResources().getString(MyApplication.getNewId("string", "wf_gamedetail_abstruct")))
				.setContent(intent1);
		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec(getResources().getString(MyApplication.getNewId("string", "wf_gamedetail_comments")))
				.setIndicator(getResources().getString(MyApplication.getNewId("string", "wf_gamedetail_comments")))
				.setContent(intent2);
		TabHost.TabSpec tabSpec3 = tabHost.newTabSpec(getResources().getString(MyApplication.getNewId("string", "wf_gamedetail_trends")))
				.setIndicator(getResources().getString(MyApplication.getNewId("string", "wf_gamedetail_trends")))
				.setContent(intent3);
		

		// The add order fixes the tab indices 0, 1 and 2, which "tabpage" and the switch below
		// rely on.
		tabHost.addTab(tabSpec);
		tabHost.addTab(tabSpec2);
		tabHost.addTab(tabSpec3);
		
		// "tabpage" chooses the opening tab, for example 1 opens comments. A value other than 0, 1
		// or 2 leaves every radio button unchecked in the switch below.
		int tab = getIntent().getIntExtra("tabpage", 0);
		tabHost.setCurrentTab(tab);
		
		RadioButton introRadio = (RadioButton)findViewById(MyApplication.getNewId("id", "wf_radio_button_commend"));
		introRadio.setOnCheckedChangeListener(this);
		commentsRadio = (RadioButton)findViewById(MyApplication.getNewId("id", "wf_radio_button_update"));
		commentsRadio.setOnCheckedChangeListener(this);
		// Uses the same format as message 0: a count of 12 gives "(12)" followed by the comments
		// string.
		commentsRadio.setText("("+commentnum+")"+mContext.getResources().getString(MyApplication.getNewId("string", "wf_gamedetail_comments")));
		RadioButton trendsRadio = (RadioButton)findViewById(MyApplication.getNewId("id", "wf_radio_button_order"));
		trendsRadio.setOnCheckedChangeListener(this);
		// The listeners are already attached, so checking a button here also runs
		// onCheckedChanged, which selects the same tab again by tag.
		switch(tab){
		case 0:
			introRadio.setChecked(true);
			break;
		case 1:
			commentsRadio.setChecked(true);
			break;
		case 2:
			trendsRadio.setChecked(true);
			break;
		}	
	}

	
	@Override
	public void OnHeaderClick(View v,int index) {
		switch (index) {
		case 1:
			goBack();
			break;
		case 5:
			//分享
			MyApplication.shareBySystem(mContext, getResources().getString(MyApplication.getNewId("string", "wf_share_invite")), pics.get(0), downloadUrl, String.valueOf(appID), String.valueOf(ShareRecord.SHARE_GAME));
			break;
		default:
			break;
		}
	}




	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a button becoming checked switches tabs; the unchecked event of the previous button
		// does nothing.
		if(isChecked){
			// The clicked view's id is matched against the ids the radio buttons were looked up
			// with in onCreate.
			if(buttonView.getId() == MyApplication.getNewId("id", "wf_radio_button_commend").intValue()){
				tabHost.setCurrentTabByTag(getResources().getString(MyApplication.getNewId("string", "wf_gamedetail_abstruct")));
			}else if(buttonView.getId() == MyApplication.getNewId("id", "wf_radio_button_update").intValue()){
				tabHost.setCurrentTabByTag(getResources().getString(MyApplication.getNewId("string", "wf_gamedetail_comments")));
			}else if(buttonView.getId() == MyApplication.getNewId("id", "wf_radio_button_order").intValue()){
				tabHost.setCurrentTabByTag(getResources().getString(MyApplication.getNewId("string", "wf_gamedetail_trends")));
			}
		}
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consuming the DOWN event stops the default back handling from finishing the activity.
		// The UP event then calls goBack, so back always returns to the main activity.
		if(event.getAction()==KeyEvent.ACTION_DOWN&&event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			return true;
		}else if(event.getAction()==KeyEvent.ACTION_UP&&event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			goBack();
			return true;
		}else{
			return super.dispatchKeyEvent(event);
		}
	}
	/**
	 * Opens the main activity first, then finishes this host together with its tab activities.
	 */
	public void goBack(){
		MyApplication.gotoMainActivity(this);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("jdoe", "jdoe add - requestCode is " + requestCode + ", " + resultCode);
	
		// The tabs run inside the LocalActivityManager. A tab that starts an activity through
		// getParent() gets its result here and needs this forwarding. The comments tab's login
		// request (code 100) is one case.
		Activity activity = getLocalActivityManager().getCurrentActivity();
		if(activity instanceof OnTabActivityResultListener){
			OnTabActivityResultListener listener = (OnTabActivityResultListener) activity;
			listener.onTabActivityResult(requestCode,resultCode,data);
		}
	
		super.onActivityResult(requestCode, resultCode, data);
	}
	

}
