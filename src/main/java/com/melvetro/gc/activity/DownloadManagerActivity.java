/*
 * Hosts two tabs, an app list and a download list, each backed by its own activity and switched by
 * two radio buttons. The intent extra "update" set to true opens on the download tab, otherwise on
 * the app tab. The header's back option closes the screen.
 */
package com.melvetro.gc.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.melvetro.gc.widget.HeaderView;
import com.game.gc.R;

public class DownloadManagerActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, HeaderView.OnHeaderClickListener {
	
	private TabHost titleTabHost;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wf_download_manager);
		mContext = this;
		HeaderView headerView = (HeaderView) findViewById(R.id.wf_download_header);
		headerView.setOnHeaderClickListener(this);
		
		RadioButton rb1 = (RadioButton) findViewById(R.id.wf_radio_button_app);
		rb1.setOnCheckedChangeListener(this);
		RadioButton rb2 = (RadioButton) findViewById(R.id.wf_radio_button_down);
		rb2.setOnCheckedChangeListener(this);
		
		// setupIntent assigns titleTabHost and adds the tabs, so it must run before any
		// setCurrentTab call.
		setupIntent();
		boolean isUpdate = getIntent().getBooleanExtra("update", false);
		if (isUpdate)	{
			titleTabHost.setCurrentTab(1);
			// Checking the button also fires onCheckedChanged, which selects the same tab by tag.
			rb2.setChecked(true);
			
		}
		else	{
			titleTabHost.setCurrentTab(0);
			rb1.setChecked(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setupIntent() {
		Intent intentApp = new Intent(this, DownloadManagerTab1Activity.class);
		Intent intentDown = new Intent(this, DownloadManagerTab2Activity.class);

		titleTabHost = this.getTabHost();
		// Tags "APP" and "DOWN" must match the tags used in onCheckedChanged. Tab index 0 is APP
		// and 1 is DOWN, in the order they are added.
		titleTabHost.addTab(buildTabSpec("APP", R.string.wf_download_manager_app,
				intentApp));
		titleTabHost.addTab(buildTabSpec("DOWN",R.string.wf_download_manager_down,
				intentDown));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, Intent content) {
		return titleTabHost.newTabSpec(tag).setIndicator(getString(resLabel))
				.setContent(content);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each switch fires for both buttons, the one checked and the one unchecked. Only the
		// newly checked one changes the tab.
		if (isChecked) {
			if (buttonView.getId() == R.id.wf_radio_button_app) {
				titleTabHost.setCurrentTabByTag("APP");
			} else if (buttonView.getId() == R.id.wf_radio_button_down) {
				titleTabHost.setCurrentTabByTag("DOWN");
			}
		}
	}

	@Override
	public void OnHeaderClick(View v, int option) {
		switch(option)	{
		case HeaderView.OPTION_BACK:
			finish();
			break;
		}
	}

}
