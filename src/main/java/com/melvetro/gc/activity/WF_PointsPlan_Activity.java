/*
 * Shows a numbered list of reward point plans, read as JSON from the "pointsplan" key of the
 * private "userstatus" preferences and turned into RewardIntegralPlan objects with Gson. When that
 * key yields no list, a Plans helper is asked to fetch the plans and reports back through the
 * Handler, which turns a non-empty result back into JSON and stores it under "pointsplan" through
 * UserPreferenceUtil. The list view is filled only from the copy read in onCreate. Touching the
 * exit image closes the screen.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.Plans;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privaria.easyplay.bean.v1_9_3.RewardIntegralPlan;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WF_PointsPlan_Activity extends Activity {

	private SharedPreferences sp = null;  
	private SharedPreferences.Editor ed = null;

	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why this precedes the
		// layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.getNewId("layout", "wf_pointsplan_activity"));
		sp = getSharedPreferences("userstatus", Context.MODE_PRIVATE);     
		ed = sp.edit(); 
		ListView wf_pointsplan_lv = (ListView)findViewById(MyApplication.getNewId("id", "wf_pointsplan_lv"));
		Gson gson = new Gson();
		Type type = new TypeToken<List<RewardIntegralPlan>>(){}.getType();
		// The default is an empty string, and Gson yields null for empty input, so a first visit
		// with nothing stored takes the fetch branch below.
		List<RewardIntegralPlan> list = gson.fromJson(sp.getString("pointsplan",""), type);
		if(list == null){
			Plans plans = new Plans(this);
			// The handler field receives the fetched plans as a PLAN_INTRODUCE message.
			plans.getPlans(handler);
		} else {
			My_wf_pointsplan_lv_Adapter adapter = new My_wf_pointsplan_lv_Adapter(list);
			// Rows use a custom selector background and the divider is removed, so row separation
			// comes from the item layout alone.
			wf_pointsplan_lv.setSelector(MyApplication.getNewId("drawable", "wf_listitem_bg"));
			wf_pointsplan_lv.setDivider(null);
			wf_pointsplan_lv.setAdapter(adapter);
		}
		ImageView wf_ppexit = (ImageView)findViewById(MyApplication.getNewId("id", "wf_ppexit"));
		// Returning false leaves the touch unconsumed, but finish is already called on the first
		// event of the gesture, usually the press itself.
		wf_ppexit.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				WF_PointsPlan_Activity.this.finish();
				return false;
			}});
	}
	
	/**
	 * Binds each plan to one row showing its 1-based number and a text built from the plan's rule,
	 * reward points and optional remark.
	 */
	private class My_wf_pointsplan_lv_Adapter extends BaseAdapter{

		private List<RewardIntegralPlan> list = new ArrayList<RewardIntegralPlan>();
		private View view;
		
		/**
		 * A null list is ignored, so the adapter keeps its own empty list and the view shows no
		 * rows instead of failing in getCount.
		 */
		My_wf_pointsplan_lv_Adapter(List<RewardIntegralPlan> list){
			if(list != null){
				this.list = list;
			}
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses the recycled row when the list view offers one and inflates a new one otherwise;
		 * the view field only holds the row being built.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				view = View.inflate(WF_PointsPlan_Activity.this, MyApplication.getNewId("layout", "wf_pointsplan_item"), null);
			} else {
				view = convertView;
			}
			TextView wf_pointsplan_tv1 = (TextView)view.findViewById(MyApplication.getNewId("id", "wf_pointsplan_tv1"));
			TextView wf_pointsplan_tv2 = (TextView)view.findViewById(MyApplication.getNewId("id", "wf_pointsplan_tv2"));
			// Rows are numbered from one, so position 0 shows "1" and position 4 shows "5".
			wf_pointsplan_tv1.setText(String.valueOf(position+1));
			// A null or empty remark drops the bracketed part, so the text becomes rule, wf_jh
			// text and reward points; otherwise the remark is appended between the wf_kh1 and
			// wf_kh2 strings.
			if(list.get(position).getRemark()!=null && !list.get(position).getRemark().equals("")){
				wf_pointsplan_tv2.setText(new StringBuilder().append(MyApplication.pointsToGold(WF_PointsPlan_Activity.this,list.get(position).getRule()))
						.append(getResources().getString(MyApplication.getNewId("string", "wf_jh")))
						.append(list.get(position).getRewardIntegral())
						.append(getResources().getString(MyApplication.getNewId("string", "wf_kh1")))
						.append(MyApplication.pointsToGold(WF_PointsPlan_Activity.this,list.get(position).getRemark()))
						.append(getResources().getString(MyApplication.getNewId("string", "wf_kh2"))).toString());
			}else{
				wf_pointsplan_tv2.setText(new StringBuilder().append(MyApplication.pointsToGold(WF_PointsPlan_Activity.this,list.get(position).getRule()))
						.append(getResources().getString(MyApplication.getNewId("string", "wf_jh")))
						.append(list.get(position).getRewardIntegral()).toString());
			}
			return view;
		}
		
	}

	/**
	 * Created as a field while the activity is constructed, so it is bound to that thread's looper
	 * and messages from Plans are handled there.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Plans.PLAN_INTRODUCE:
				try {
					// The payload is cast without a type check; a payload of the wrong type fails
					// here and is caught below, leaving the stored plans unchanged.
					List<RewardIntegralPlan> list =  (List<RewardIntegralPlan>)msg.obj;
					// An empty or null result is not stored, so the next visit fetches again.
					if(list != null && list.size()>0){
						Gson gson = new Gson();
						String tempstr = gson.toJson(list);
						UserPreferenceUtil.setStringPref(WF_PointsPlan_Activity.this, "pointsplan", tempstr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};
}
