/*
 * Collects one-tap feedback: the user picks one of six preset problems, may add free text, must
 * give a contact, and the combined text is uploaded in the background. The six check boxes act as
 * a single choice, with hm mapping each box's label to whether it is selected. Click handling
 * keeps the boxes and hm in step, and sending reads only hm. A second button copies the shown
 * contact number to the clipboard.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.widget.HeaderView;
import com.privaria.easyplay.bean.v1_9_3.FeedBack;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WF_OneKeyFeedBack_Activity extends Activity implements HeaderView.OnHeaderClickListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener{
	private CheckBox wf_question1;
	private CheckBox wf_question2;
	private CheckBox wf_question3;
	private CheckBox wf_question4;
	private CheckBox wf_question5;
	private CheckBox wf_question6;
	private Context mContext;
	/**
	 * Keyed by each box's label text, so two boxes with the same label would share one entry;
	 * sending joins the labels whose value is true.
	 */
	private HashMap<String, Boolean> hm = new HashMap<String, Boolean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, which the platform requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.getNewId("layout", "wf_onekeyfeedback_activity"));
		mContext = this;
		HeaderView headerView = (HeaderView)findViewById(MyApplication.getNewId("id", "wf_about_header"));
		headerView.setOnHeaderClickListener(this);
		
		wf_question1 = (CheckBox)findViewById(MyApplication.getNewId("id", "wf_question1"));
		wf_question2 = (CheckBox)findViewById(MyApplication.getNewId("id", "wf_question2"));
		wf_question3 = (CheckBox)findViewById(MyApplication.getNewId("id", "wf_question3"));
		wf_question4 = (CheckBox)findViewById(MyApplication.getNewId("id", "wf_question4"));
		wf_question5 = (CheckBox)findViewById(MyApplication.getNewId("id", "wf_question5"));
		wf_question6 = (CheckBox)findViewById(MyApplication.getNewId("id", "wf_question6"));
		initCheckbox();
		// The sixth question starts selected; initHm then clears the map, so its entry is set true
		// again afterwards to match the box.
		wf_question6.setChecked(true);
		initHm();
		hm.put(wf_question6.getText().toString(), true);
		
		// Click listeners, not check-change listeners, drive the single-choice behaviour in
		// onClick.
		wf_question1.setOnClickListener(this);
		wf_question2.setOnClickListener(this);
		wf_question3.setOnClickListener(this);
		wf_question4.setOnClickListener(this);
		wf_question5.setOnClickListener(this);
		wf_question6.setOnClickListener(this);
		
		final EditText wf_content = (EditText)findViewById(MyApplication.getNewId("id", "wf_content"));
		final EditText wf_contact = (EditText)findViewById(MyApplication.getNewId("id", "wf_contact"));
		Button wf_send = (Button)findViewById(MyApplication.getNewId("id", "wf_send"));
		Button wf_copynumber = (Button)findViewById(MyApplication.getNewId("id", "wf_copynumber"));
		final TextView qqnumber = (TextView)findViewById(MyApplication.getNewId("id", "qqnumber"));
		wf_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final StringBuffer content = new StringBuffer();
				
				// After onClick only one entry is true, so HashMap's unordered iteration still
				// yields just that label.
				Iterator <Map.Entry<String,Boolean>> iterator = hm.entrySet().iterator();
				while(iterator.hasNext()){  
				Map.Entry<String,Boolean> entry = iterator.next();  
				String key = entry.getKey();  
				Boolean value = entry.getValue();  
					if(value){
						content.append(key + ";");
					}
				}
				// Empty content means nothing is selected; the user is told and nothing is sent.
				if(content.toString().length()<1){
					Toast.makeText(mContext, mContext.getResources().getString(MyApplication.getNewId("string", "wf_feedbackwrong1")), Toast.LENGTH_SHORT).show();
					return;
				}else{
					// Free text is optional and appended even when empty, while the contact must
					// be non-blank after trimming, e.g. label A, text abc and contact 123 give
					// "A;OtherQuestion:abc;ContactWay:123;".
					content.append("OtherQuestion:"+wf_content.getText().toString()+";");
					if(wf_contact.getText().toString().trim().length()<1){
						Toast.makeText(mContext, mContext.getResources().getString(MyApplication.getNewId("string", "wf_feedbackwrong2")), Toast.LENGTH_SHORT).show();
						return;
					}else{
						content.append("ContactWay:"+wf_contact.getText().toString()+";");
					}
				}
				// The service call runs off the main thread; failures are only printed, and the
				// success toast and finish below run without waiting for it.
				new Thread(){
					public void run() {
						try {
							EasyPlayService eps = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
							FeedBack feedback = new FeedBack();
							feedback.setContent(content.toString());
							feedback.setMac(MyApplication.getPhoneMac(WF_OneKeyFeedBack_Activity.this));
							feedback.setWifiid("0");
							eps.uploadFeedBack(feedback);
						}catch (Exception ex) {
							ex.printStackTrace();
						}
					};
				}.start();
				Toast.makeText(mContext, getResources().getString(MyApplication.getNewId("string", "wf_send_success")), Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		
		wf_copynumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the displayed number as plain text on the system clipboard.
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
				cm.setText(qqnumber.getText().toString());
				Toast.makeText(mContext, getResources().getString(MyApplication.getNewId("string", "wf_copyok")), Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public void OnHeaderClick(View v, int option) {
		// Option 1 closes the screen; other header options are ignored.
		switch (option) {
		case 1:
			finish();
			break;
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		initCheckbox();
		initHm();
		buttonView.setChecked(true);
		if(isChecked){
			if(buttonView.getId()==MyApplication.getNewId("id", "wf_question1")){
				hm.put(wf_question1.getText().toString(), true);
			}else if(buttonView.getId()==MyApplication.getNewId("id", "wf_question2")){
				hm.put(wf_question2.getText().toString(), true);
			}else if(buttonView.getId()==MyApplication.getNewId("id", "wf_question3")){
				hm.put(wf_question3.getText().toString(), true);
			}else if(buttonView.getId()==MyApplication.getNewId("id", "wf_question4")){
				hm.put(wf_question4.getText().toString(), true);
			}else if(buttonView.getId()==MyApplication.getNewId("id", "wf_question5")){
				hm.put(wf_question5.getText().toString(), true);
			}else if(buttonView.getId()==MyApplication.getNewId("id", "wf_question6")){
				hm.put(wf_question6.getText().toString(), true);
			}
		}else{
			if(buttonView.getId()==MyApplication.getNewId("id", "wf_question1")){
				hm.put(wf_question1.getText().toString(), false);
			}else if(buttonView.getId()==MyApplication.getNewId("id", "wf_question2")){
				hm.put(wf_question2.getText().toString(), false);
			}else if(buttonView.getId()==MyApplication.getNewId("id", "wf_question3")){
				hm.put(wf_question3.getText().toString(), false);
			}else if(buttonView.getId()==MyApplication.getNewId("id", "wf_question4")){
				hm.put(wf_question4.getText().toString(), false);
			}else if(buttonView.getId()==MyApplication.getNewId("id", "wf_question5")){
				hm.put(wf_question5.getText().toString(), false);
			}else if(buttonView.getId()==MyApplication.getNewId("id", "wf_question6")){
				hm.put(wf_question6.getText().toString(), false);
			}
		}
	}
	
	/**
	 * Unchecks every box; used with initHm to reset both the views and the map before one choice
	 * is applied.
	 */
	private void initCheckbox(){
		wf_question1.setChecked(false);
		wf_question2.setChecked(false);
		wf_question3.setChecked(false);
		wf_question4.setChecked(false);
		wf_question5.setChecked(false);
		wf_question6.setChecked(false);
	}
	
	/**
	 * Sets every label's entry to false, so after it the map has no selected entry.
	 */
	private void initHm(){
		hm.put(wf_question1.getText().toString(), false);
		hm.put(wf_question2.getText().toString(), false);
		hm.put(wf_question3.getText().toString(), false);
		hm.put(wf_question4.getText().toString(), false);
		hm.put(wf_question5.getText().toString(), false);
		hm.put(wf_question6.getText().toString(), false);
	}

	@Override
	public void onClick(View v) {
		// Clearing everything first and then checking the clicked box makes the boxes act like
		// radio buttons: tapping an already selected box leaves it selected instead of unchecking
		// it.
		initCheckbox();
		initHm();
		if(v.getId()==MyApplication.getNewId("id", "wf_question1")){
			hm.put(wf_question1.getText().toString(), true);
			wf_question1.setChecked(true);
		}else if(v.getId()==MyApplication.getNewId("id", "wf_question2")){
			hm.put(wf_question2.getText().toString(), true);
			wf_question2.setChecked(true);
		}else if(v.getId()==MyApplication.getNewId("id", "wf_question3")){
			hm.put(wf_question3.getText().toString(), true);
			wf_question3.setChecked(true);
		}else if(v.getId()==MyApplication.getNewId("id", "wf_question4")){
			hm.put(wf_question4.getText().toString(), true);
			wf_question4.setChecked(true);
		}else if(v.getId()==MyApplication.getNewId("id", "wf_question5")){
			hm.put(wf_question5.getText().toString(), true);
			wf_question5.setChecked(true);
		}else if(v.getId()==MyApplication.getNewId("id", "wf_question6")){
			hm.put(wf_question6.getText().toString(), true);
			wf_question6.setChecked(true);
		}
		
	}
}
