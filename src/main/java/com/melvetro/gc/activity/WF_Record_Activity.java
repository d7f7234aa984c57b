/*
 * Hosts two tabs in a TabActivity, a recharge record screen and the purchase record screen, and
 * switches between them with two radio buttons. Each tab uses the same string resource as both its
 * tag and its indicator text, and onCheckedChanged selects a tab by that tag when its button
 * becomes checked. The first button is checked at start, so the recharge tab is shown first.
 */
package com.melvetro.gc.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.melvetro.gc.pay.RechageRecordActivity;
import com.melvetro.gc.utils.MyApplication;

public class WF_Record_Activity extends TabActivity implements CompoundButton.OnCheckedChangeListener{
	private Context mContext;
	private TabHost tabHost;
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.getNewId("layout", "wf_record_activity"));
		mContext = this;
		// TabActivity needs the layout to contain a TabHost with the platform id
		// android.R.id.tabhost.
		tabHost = (TabHost)findViewById(android.R.id.tabhost);
		Intent recharge = new Intent(mContext,RechageRecordActivity.class);
		Intent buy = new Intent(mContext,WF_UserBuyRecord_Activity.class);
		// The tag doubles as the lookup key used by setCurrentTabByTag in onCheckedChanged, so tag
		// and resource must stay the same.
		TabHost.TabSpec spec1 = tabHost.newTabSpec(getResources().getString(MyApplication.getNewId("string", "wf_record1")))
							.setIndicator(getResources().getString(MyApplication.getNewId("string", "wf_record1")))
							.setContent(recharge);
		TabHost.TabSpec spec2 = tabHost.newTabSpec(getResources().getString(MyApplication.getNewId("string", "wf_record2")))
					.setIndicator(getResources().getString(MyApplication.getNewId("string", "wf_record2")))
					.setContent(buy);
		tabHost.addTab(spec1);
		tabHost.addTab(spec2);
		RadioButton radioButton1 = (RadioButton)findViewById(MyApplication.getNewId("id", "wf_tab1"));  
        // Listeners are attached before the first button is checked, so that initial check also
        // runs onCheckedChanged.
        radioButton1.setOnCheckedChangeListener(this);  
        RadioButton radioButton2 = (RadioButton)findViewById(MyApplication.getNewId("id", "wf_tab2"));  
        radioButton2.setOnCheckedChangeListener(this);  
        //set init checked item  
        radioButton1.setChecked(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button that became checked acts; events for a button being unchecked are
		// ignored.
		if(isChecked){
			// Ids are compared with ones looked up by name at run time, matching how the buttons
			// were found in onCreate.
			if(buttonView.getId() == MyApplication.getNewId("id", "wf_tab1")){
				tabHost.setCurrentTabByTag(getResources().getString(MyApplication.getNewId("string", "wf_record1")));
			}else if(buttonView.getId() == MyApplication.getNewId("id", "wf_tab2")){
				tabHost.setCurrentTabByTag(getResources().getString(MyApplication.getNewId("string", "wf_record2")));
				
			}
		}
	}
}
