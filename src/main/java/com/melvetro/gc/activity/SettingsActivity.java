/*
 * Builds the settings screen from three ListViews, each backed by a SettingsListAdapter for group
 * 1, 2 or 3, and maps row positions to actions. Group 3 runs the version check and opens the
 * feedback and about screens. Group 2 creates shortcuts, shares an invitation and opens the
 * code-share screen. Group 1 flips boolean preferences and redraws its rows. Once the adapters are
 * attached, each list gets a fixed height equal to all its rows, and the activity registers itself
 * with MyApplication and closes from the header's back option.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvetro.gc.adapter.SettingsListAdapter;
import com.melvetro.gc.utils.AppPreferencesUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.VersionUtils;
import com.melvetro.gc.widget.HeaderView;
import com.game.gc.R;

public class SettingsActivity extends Activity implements HeaderView.OnHeaderClickListener {

	private Context mContext;
	
	private ListView lv1 = null, lv2 = null, lv3 = null;

	private SettingsListAdapter sla1 = null, sla2 = null, sla3 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wf_settings);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		HeaderView headerView = (HeaderView) findViewById(R.id.wf_settings_header);
		headerView.setOnHeaderClickListener(this);
		initLists();
	}
	
	private void initLists() {
		lv3 = (ListView) findViewById(R.id.wf_settings_lv3);
		sla3 = new SettingsListAdapter(this, 3);
		lv3.setAdapter(sla3);
		lv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
				// Positions follow the row order of SettingsListAdapter group 3; a position with
				// no case does nothing.
				switch (position) {
				case 0:
					VersionUtils.getInstance().checkVersion(SettingsActivity.this,
							false);
					break;
				case 1:
					Intent intent = new Intent(SettingsActivity.this,
								WF_OneKeyFeedBack_Activity.class);
					startActivity(intent);
					break;
				case 2:
					Intent intent2 = new Intent(SettingsActivity.this, AboutActivity.class);
					startActivity(intent2);
					break;
				}
			}
		});
		
		lv2 = (ListView) findViewById(R.id.wf_settings_lv2);
		sla2 = new SettingsListAdapter(this, 2);
		lv2.setAdapter(sla2);
		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:
						MyApplication.createShortCut(mContext);
						break;
					case 1:
						//邀请朋友
						String sendMsg = getResources().getString(
								MyApplication.getNewId("string",
										"wf_share_invite"));
						// The invitation text comes from the "wf_share_invite" resource, and the
						// remaining arguments are passed as empty strings.
						MyApplication.shareBySystem(mContext, sendMsg, "", "",
								"", "");
						break;
					case 2:
						MyApplication.createMyGameShortCut(mContext);
						break;
					case 3:
						Intent intent = new Intent();
						intent.setClass(mContext, WF_2DCodeShare_Activity.class);
						startActivity(intent);
						break;
					}
				}
		});

		lv1 = (ListView) findViewById(R.id.wf_settings_lv1);
		sla1 = new SettingsListAdapter(this, 1);
		lv1.setAdapter(sla1);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    	@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:
						// Each toggle reads the stored value with a default of true and writes its
						// opposite, so a preference that was never set becomes false on the first
						// tap.
						boolean isMsg = AppPreferencesUtil.getBooleanPref(mContext, "showmsg", true);
						AppPreferencesUtil.setBooleanPref(mContext, "showmsg", isMsg ? false : true);
						break;
					case 1:
						boolean isRemove = AppPreferencesUtil.getBooleanPref(mContext, "removeafterinstall", true);
						AppPreferencesUtil.setBooleanPref(mContext, "removeafterinstall", isRemove ? false : true);
						break;
					case 2:
						boolean isTask = AppPreferencesUtil.getBooleanPref(mContext, "showtask", true);
						AppPreferencesUtil.setBooleanPref(mContext, "showtask", isTask ? false : true);
						break;
					}
					// Runs after every position, so the rows are redrawn once the preference has
					// changed.
					sla1.notifyDataSetChanged();
				}
			});
		// Heights are set only after setAdapter, because setListViewHeight reads the adapter and
		// does nothing when it is null.
		setListViewHeight(lv1);
		setListViewHeight(lv2);
		setListViewHeight(lv3);
	}
	
	/**
	 * Only auto-repeat events of the menu key are consumed; the first press and all other keys go
	 * to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {  
	    // swallow repeated menu key presses
	    if ((event.getRepeatCount() > 0) 
	    		&& event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
	        return true;
	    }
	      
	    return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void OnHeaderClick(View v, int option) {
		switch (option) {
		case HeaderView.OPTION_BACK:
			finish();
			break;
		}
	}
	
	/**
	 * Inflates each row through the adapter, measures it with an unspecified size (measure(0, 0)),
	 * and adds one divider between each pair of rows to the summed heights. For example, three
	 * rows of 48 px with a 2 px divider give 144 + 2 × 2 = 148 px.
	 */
	private void setListViewHeight(ListView lv) {
		SettingsListAdapter la = (SettingsListAdapter) lv.getAdapter();
		if (la != null) {
			int h = 0, cnt = la.getCount();
			for (int i = 0; i < cnt; i++) {
				View item = la.getView(i, null, lv);
				item.measure(0, 0);
				h += item.getMeasuredHeight();
			}
			
			ViewGroup.LayoutParams lp = lv.getLayoutParams();
			lp.height = lv.getDividerHeight() * (cnt - 1) + h;
			lv.setLayoutParams(lp);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// showRechargeView is triggered only by requestCode 21 together with resultCode 20; super
		// is called for every result.
		if (requestCode == 21 && resultCode == 20) {
			MyApplication.showRechargeView(mContext, 0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
