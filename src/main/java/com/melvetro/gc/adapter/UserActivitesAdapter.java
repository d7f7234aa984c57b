/*
 * Lists a user's Activity records. Each reused row shows the app name wrapped between two string
 * resources, the activity title, a start~end range formatted as MM.dd, and a state text chosen by
 * whether the activity is closed. Views are cached in a ViewHolder stored as the row's tag.
 */
package com.melvetro.gc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvetro.gc.utils.MyApplication;
import com.privaria.easyplay.bean.v1_9_3.Activity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UserActivitesAdapter extends BaseAdapter {
	private List<Activity> list = new ArrayList<Activity>();
	private Context mContext;

	public UserActivitesAdapter(Context mContext, List<Activity> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public int getCount() {
		// A null list yields zero rows.
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		// Every position reports a null item here and id 0 below, so callers must use their own
		// list.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					MyApplication.getNewId("layout", "wf_myactivity_listitem"), null);
			holder.wf_myactivity_appname = (TextView) convertView
					.findViewById(MyApplication.getNewId("id", "wf_myactivity_appname"));
			holder.wf_myactivity_states = (TextView) convertView
					.findViewById(MyApplication.getNewId("id", "wf_myactivity_states"));
			holder.wf_myactivity_activityintroduce = (TextView) convertView
					.findViewById(MyApplication.getNewId("id", "wf_myactivity_activityintroduce"));
			holder.wf_myactivity_validity = (TextView) convertView
					.findViewById(MyApplication.getNewId("id", "wf_myactivity_validity"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// The app name sits between the wf_smh1 and wf_smh2 strings; a null app name is appended
		// as the text "null".
		holder.wf_myactivity_appname.setText(mContext.getResources().getString(MyApplication.getNewId("string", "wf_smh1"))+list.get(position).getAppName()+
				mContext.getResources().getString(MyApplication.getNewId("string", "wf_smh2")));
		holder.wf_myactivity_activityintroduce.setText(list.get(position).getTitle());
		SimpleDateFormat sdf=new SimpleDateFormat("MM.dd");
        String starttime=sdf.format(list.get(position).getStartTime());
        String endtime=sdf.format(list.get(position).getEndTime());
		holder.wf_myactivity_validity.setText(starttime+"~"+endtime);
		// Closed activities show wf_activity_state2 and open ones wf_activity_state1; both
		// branches set the text, so a reused row is always overwritten.
		if(list.get(position).getClosed()){
			
			holder.wf_myactivity_states
			.setText(mContext.getResources().getString(MyApplication.getNewId("string", "wf_activity_state2")));
		}else{
			holder.wf_myactivity_states
			.setText(mContext.getResources().getString(MyApplication.getNewId("string", "wf_activity_state1")));
		}
		
		
		return convertView;
	}

	private final class ViewHolder {
		private TextView wf_myactivity_appname;
		private TextView wf_myactivity_states;
		private TextView wf_myactivity_activityintroduce;
		private TextView wf_myactivity_validity;
	}

}
