/*
 * Lists the user's purchases, read as a JSON array of UserBuyItem from the "buylist" preference
 * through UserPreferenceUtil and turned into objects with Gson. Each row shows the app name, the
 * order amount followed by the wf_gold string, and the pay time. A missing preference gives an
 * empty list, because Gson yields null for the empty default and the adapter then keeps its own
 * empty list.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privaria.easyplay.bean.v1_9_3.UserBuyItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WF_UserBuyRecord_Activity extends Activity {

	private Context mContext;
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.getNewId("layout", "wf_userbuyrecord_activity"));
		mContext = this;
		ListView wf_buyrecordlist = (ListView)findViewById(MyApplication.getNewId("id", "wf_buyrecordlist"));
		Gson gson = new Gson();
		Type type = new TypeToken<List<UserBuyItem>>(){}.getType();
		// The default is an empty string, so a user with no stored purchases gets a null list
		// here.
		String tempstr = UserPreferenceUtil.getStringPref(mContext, "buylist", "");
		List<UserBuyItem> list =  gson.fromJson(tempstr, type);
		My_UserBuyList_Adapter mua = new My_UserBuyList_Adapter(list);
		wf_buyrecordlist.setAdapter(mua);
	}
	
	/**
	 * Binds each UserBuyItem to one row of the wf_userbuyrecord layout.
	 */
	private class My_UserBuyList_Adapter extends BaseAdapter{
		private View view;
		private List<UserBuyItem> list = new ArrayList<UserBuyItem>(); 
		
		/**
		 * Ignoring null keeps the empty list, so getCount returns 0 instead of failing.
		 */
		My_UserBuyList_Adapter(List<UserBuyItem> list){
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

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is offered and inflates a new one otherwise; the
			// view field only holds the row being built.
			if(convertView == null){
				view = View.inflate(WF_UserBuyRecord_Activity.this, MyApplication.getNewId("layout", "wf_userbuyrecord"),null);
			}else {
				view = convertView;
			}
			TextView wf_gamename = (TextView)view.findViewById(MyApplication.getNewId("id", "wf_gamename"));
			TextView wf_gameprice = (TextView)view.findViewById(MyApplication.getNewId("id", "wf_gameprice"));
			TextView wf_time = (TextView)view.findViewById(MyApplication.getNewId("id", "wf_time"));
			UserBuyItem bi = list.get(position);
			wf_gamename.setText(bi.getAppName());
			// The amount is followed directly by the wf_gold text, so an amount of 30 shows as
			// "30" and then that text.
			wf_gameprice.setText(new StringBuilder().append(bi.getOrderAmount())
					.append(mContext.getResources().getString(MyApplication.getNewId("string", "wf_gold"))).toString());
			wf_time.setText(bi.getPayTime());
			return view;
		}
		
	}
	
	
}
