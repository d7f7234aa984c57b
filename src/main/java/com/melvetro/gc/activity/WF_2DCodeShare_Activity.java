/*
 * Shows a static sharing screen from its layout, whose header's option 1 closes the activity.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.widget.HeaderView;
import com.game.gc.R;

public class WF_2DCodeShare_Activity extends Activity implements HeaderView.OnHeaderClickListener {

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since Android rejects window features once content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.getNewId("layout", "wf_2dcodeshare_activity"));
		mContext = this;
		HeaderView headerView = (HeaderView) findViewById(R.id.wf_about_header);
		headerView.setOnHeaderClickListener(this);
	}

	@Override
	public void OnHeaderClick(View v, int option) {
		// Only option 1 is handled; any other option is ignored.
		switch (option) {
		case 1:
			finish();
			break;
		default:
			break;
		}
	}

}
