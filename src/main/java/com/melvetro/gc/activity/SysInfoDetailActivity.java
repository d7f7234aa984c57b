/*
 * Shows one system message taken from the intent extras and offers a button that passes the
 * message's content, type and typeid to NotificationMgr.getNotifyIntent to open the matching
 * screen, then closes itself.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.NotificationMgr;
import com.melvetro.gc.widget.HeaderView;

/**
 * 一条系统消息的详情:标题、时间、内容。按钮按消息类型打开对应页面(NotificationMgr.getNotifyIntent)。
 * 由 SysInfoActivity 和消息通知打开,extras: title, content, time, type, typeid。
 */
public class SysInfoDetailActivity extends Activity implements HeaderView.OnHeaderClickListener {

	private String content;
	private int type;
	private int typeid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the first MyApplication.getNewId lookup in this method.
		MyApplication.JAR_PACKAGE_NAME = this.getPackageName() + ".R";
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MyApplication.getNewId("layout", "wf_sysinfo_detail"));

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String time = intent.getStringExtra("time");
		content = intent.getStringExtra("content");
		// When the extras are absent, type defaults to 1 and typeid to 0. Both are passed
		// unchanged to getNotifyIntent when the button is pressed.
		type = intent.getIntExtra("type", 1);
		typeid = intent.getIntExtra("typeid", 0);

		HeaderView headerView = (HeaderView) findViewById(MyApplication.getNewId("id", "wf_sysinfo_detail_header"));
		headerView.setOnHeaderClickListener(this);
		headerView.setHeaderTitle(getResources().getString(MyApplication.getNewId("string", "wf_sysinfo_detail")));

		((TextView) findViewById(MyApplication.getNewId("id", "wf_sysinfo_detail_title"))).setText(title);
		((TextView) findViewById(MyApplication.getNewId("id", "wf_sysinfo_detail_time"))).setText(time);
		((TextView) findViewById(MyApplication.getNewId("id", "wf_sysinfo_detail_content"))).setText(content);

		// The click uses the content, type and typeid fields stored in onCreate. The activity
		// finishes right after starting the target, so going back from the target skips this
		// detail page.
		Button go = (Button) findViewById(MyApplication.getNewId("id", "wf_sysinfo_detail_go"));
		go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getNotifyIntent 使用 NotificationMgr 的静态 mContext,先构造一次
				new NotificationMgr(getApplicationContext());
				startActivity(NotificationMgr.getNotifyIntent(content, type, typeid));
				finish();
			}
		});
	}

	/**
	 * Only OPTION_BACK is handled; every other header option is ignored.
	 */
	public void OnHeaderClick(View v, int option) {
		switch (option) {
		case HeaderView.OPTION_BACK:
			finish();
			break;
		}
	}
}
