/*
 * Shows an about screen whose text is a localized version label followed by the installed
 * package's version name, read from the package manager, and closes itself when the header's back
 * option is pressed.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.widget.HeaderView;
import com.game.gc.R;

public class AboutActivity extends Activity implements HeaderView.OnHeaderClickListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout id is resolved by name through MyApplication.getNewId rather than taken from
		// R.layout.
		setContentView(MyApplication.getNewId("layout", "wf_about"));

		HeaderView headerView = (HeaderView) findViewById(R.id.wf_about_header);
		headerView.setOnHeaderClickListener(this);

		String str = null;
		// If the lookup throws, str stays null and the concatenation below shows the text "null"
		// after the label.
		try {
			str = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView tv = (TextView) findViewById(R.id.wf_about_text);
		tv.setText(getResources().getString(R.string.wf_detail_version)
				+ str);

	}

	@Override
	public void OnHeaderClick(View v, int option) {
		// Only the back option closes the screen; every other header option is ignored.
		switch (option) {
		case HeaderView.OPTION_BACK:
			finish();
			break;
		}
	}

	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		// Flags 0 request no optional package details, since only versionName is read.
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

}
