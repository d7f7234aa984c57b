/*
 * Secondary-screen title bar built from the wf_secondtitle layout: a settable title text, a back
 * image whose click action the caller supplies through setBackListener, and four buttons opening
 * the search, personal, download and settings activities. Only the two-argument constructor
 * inflates and binds views, so an object made with the one-argument form has no child views for
 * the setters to act on. Unlike MainTitle it registers no handler and never changes the wf_newicon
 * badge it looks up.
 */
package com.melvetro.gc.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvetro.gc.activity.DownloadManagerActivity;
import com.melvetro.gc.activity.GuesslikeActivity;
import com.melvetro.gc.activity.PersonalActivity;
import com.melvetro.gc.activity.SettingsActivity;
import com.melvetro.gc.utils.MyApplication;
import com.game.gc.R;

public class SecondTitle extends LinearLayout {

	private Context mContext;

	private Button main_search;
	private Button main_personal;
	private Button main_download;
	private Button main_setting;
	private TextView wf_newicon;
	private TextView title;
	private ImageView imageView1;

	public SecondTitle(Context context) {
		super(context);
	}

	public SecondTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		View view = View.inflate(mContext, 
				MyApplication.getNewId("layout","wf_secondtitle"), null);
		addView(view);

		main_search = (Button) view.findViewById(MyApplication.getNewId("id","main_search"));
		main_personal = (Button) view.findViewById(MyApplication.getNewId("id","main_personal"));
		main_download = (Button) view.findViewById(MyApplication.getNewId("id","main_download"));
		main_setting = (Button) view.findViewById(MyApplication.getNewId("id","main_setting"));
		wf_newicon = (TextView) findViewById(MyApplication.getNewId("id","wf_newicon"));
		title = (TextView) findViewById(MyApplication.getNewId("id","title"));
		// The back image uses the compile-time R id while the other views go through
		// MyApplication.getNewId with a name.
		imageView1 = (ImageView) view.findViewById(R.id.imageView1);
		setBtnListener();
	}

	/**
	 * The back action is left to the caller; until a listener is set, tapping the image does
	 * nothing.
	 */
	public void setBackListener(OnClickListener listener) {
		imageView1.setOnClickListener(listener);
	}

	public void setTitle(String string) {
		title.setText(string);
	}

	/**
	 * Same explicit intents as MainTitle's listeners, minus the task button.
	 */
	public void setBtnListener() {
		main_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, GuesslikeActivity.class);
				mContext.startActivity(intent);
			}
		});
		main_personal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, PersonalActivity.class);
				mContext.startActivity(intent);
			}
		});
		main_download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				intent.setClass(mContext, DownloadManagerActivity.class);
				mContext.startActivity(intent);

			}
		});
		main_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, SettingsActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

}
