/*
 * Shows a list of Activity records in a ListView. Each row holds a remotely loaded game picture, a
 * closed marker, the title, a start~end validity range and the participant count. Rows are reused
 * through a ViewHolder kept as the view tag. Each picture URL is stored as the image view's tag so
 * the asynchronous callback can find the right row later. setDataList swaps the list without
 * calling notifyDataSetChanged.
 */
package com.melvetro.gc.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.MyApplication;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Activity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class OldActivitesAdapter extends BaseAdapter {
	private List<Activity> list = new ArrayList<Activity>();
	private Context mContext;
	private ListView listView;

	public OldActivitesAdapter(Context mContext,List<Activity> list,ListView listView) {
		this.mContext = mContext;
		this.list = list;
	    this.listView=listView;
	}

	public int getCount() {
		
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		// Returns null here and id 0 below for every position; callers read items from the list
		// they passed in.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public void setDataList(List<Activity> list) {
		this.list = list;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					MyApplication.getNewId("layout", "wf_activitylist_item"), null);
			holder.wf_namelist_gameicon = (ImageView) convertView
					.findViewById(MyApplication.getNewId("id", "wf_activity_gameicon"));
			holder.imageView1 = (ImageView) convertView
					.findViewById(MyApplication.getNewId("id", "imageView1"));
			holder.wf_activity_name = (TextView) convertView
					.findViewById(MyApplication.getNewId("id", "wf_activity_name"));
			holder.wf_activity_validity = (TextView) convertView
					.findViewById(MyApplication.getNewId("id", "wf_activity_validity"));
			holder.wf_activity_jioncounts = (TextView) convertView
					.findViewById(MyApplication.getNewId("id", "wf_activity_jioncounts"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The marker is shown for closed activities and hidden otherwise, which resets whatever a
		// reused row showed.
		if (list.get(position).getClosed()) {
			holder.imageView1.setVisibility(View.VISIBLE);
		} else {
			holder.imageView1.setVisibility(View.GONE);
		}
		
		String title = list.get(position).getTitle();
		int jion_counts =  list.get(position).getAttendPersonNum();
     	
        // Month and day only, so a range spanning two years still prints as two MM.dd values
        // joined by "~".
        SimpleDateFormat sdf=new SimpleDateFormat("MM.dd");
        
        String starttime=sdf.format(list.get(position).getStartTime());
        String endtime=sdf.format(list.get(position).getEndTime());
      
        // Requires at least one picture; this line runs before the try, so an empty picture list
        // throws out of getView.
        String appIcon = "http://203.0.113.10/weifeng/"
				+ list.get(position).getPics().get(0);
        

		// Reset to the default background first, so a reused row does not show the previous item's
		// picture while the new one loads.
		holder.wf_namelist_gameicon.setImageResource(R.drawable.wf_defaultbg);
		try {
		  holder.wf_namelist_gameicon.setTag(appIcon);
			Drawable cachedImage = MultiDownloadService.getImageLoader()
					.loadDrawable(holder.wf_namelist_gameicon, appIcon,
							new ImageLoader.ImageCallback() {

								@Override
								public void iamgeLoaded(
										ImageView imageView,
										Drawable imageDrawable,
										String imageString) {
									// Looks the view up by its URL tag; if the row now shows a
									// different activity, no view matches and the picture is
									// discarded.
									ImageView imageViewByTag = (ImageView) listView
											.findViewWithTag(imageString);
									if (imageViewByTag != null
											&& imageDrawable != null) {
										imageViewByTag
												.setImageDrawable(imageDrawable);
									}
								}
							});

			if(cachedImage!=null){
				holder.wf_namelist_gameicon.setImageDrawable(cachedImage);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.wf_activity_name.setText(title);
		holder.wf_activity_validity.setText(starttime+"~"+endtime);
		// Concatenating with "" turns the int count into text; setText(int) would treat it as a
		// resource id.
		holder.wf_activity_jioncounts.setText(jion_counts+"");

		return convertView;
	}

	private final class ViewHolder {
		private ImageView wf_namelist_gameicon;
		private ImageView imageView1;
		private TextView wf_activity_name;
		private TextView wf_activity_validity;
		private TextView wf_activity_jioncounts;
	}
}
