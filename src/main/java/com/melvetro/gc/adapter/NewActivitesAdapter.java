/*
 * Lists activities below a fixed first row that shows the user's points. getCount adds one to the
 * activity count. getView fills position 0 as that header, reading the stored "point" preference
 * with default "0". Any other position p shows activity p-1 with its title, a start~end range, the
 * join count and its first picture. Pictures load through the shared image loader, whose callback
 * finds the view by its URL tag.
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
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Activity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class NewActivitesAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Replaced by the constructor argument; it must be non-null because getCount reads its size.
	 */
	private List<Activity> list = new ArrayList<Activity>();
	private ListView listView;

	public NewActivitesAdapter(Context context,ListView listView,List<Activity> activites) {
		this.mContext = context;
		this.listView=listView;
		this.list=activites;
	}

	@Override
	public int getCount() {
		// One extra row for the header: 3 activities give 4 rows.
		return list.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Swaps the data without notifying the list, so the caller has to request a redraw.
	 */
	public void setDataList(List<Activity> list) {
		this.list = list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Header and activity rows share one layout and are recycled into each other. Each branch
		// therefore sets the visibility of the second image and the join count, or a reused header
		// row would keep them hidden.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext,MyApplication.getNewId("layout", "wf_activitylist_item"), null);
			viewHolder.wf_activity_gameicon = (ImageView) convertView.findViewById(MyApplication.getNewId("id", "wf_activity_gameicon"));
			viewHolder.wf_activity_name = (TextView) convertView.findViewById(MyApplication.getNewId("id", "wf_activity_name"));
			viewHolder.wf_activity_validity = (TextView) convertView.findViewById(MyApplication.getNewId("id", "wf_activity_validity"));
			viewHolder.wf_activity_jioncounts = (TextView) convertView.findViewById(MyApplication.getNewId("id", "wf_activity_jioncounts"));
			viewHolder.iv2 = (ImageView) convertView.findViewById(MyApplication.getNewId("id", "imageView2"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(position==0){
			viewHolder.iv2.setVisibility(View.GONE);
			viewHolder.wf_activity_jioncounts.setVisibility(View.GONE);
			viewHolder.wf_activity_gameicon.setImageResource(R.drawable.wf_activitydefault);
			viewHolder.wf_activity_name.setText(mContext.getResources().getString(MyApplication.getNewId("string", "wf_personal_luck")));
			viewHolder.wf_activity_validity.setText(mContext.getResources().getString(MyApplication.getNewId("string", "wf_personal_point_header"))
					+UserPreferenceUtil.getStringPref(mContext, "point", "0"));
		}else{
			viewHolder.iv2.setVisibility(View.VISIBLE);
			viewHolder.wf_activity_jioncounts.setVisibility(View.VISIBLE);
			// row 0 is the fixed header, so activities start at position 1
		Activity activity = list.get(position-1);
		String title = activity.getTitle();
		int jion_counts = activity.getAttendPersonNum();
		// Dates show as two-digit month and day joined by a dot.
		SimpleDateFormat sdf=new SimpleDateFormat("MM.dd");
		
		String starttime=sdf.format(activity.getStartTime());
		String endtime=sdf.format(activity.getEndTime());
		// With no pictures, the URL is only the base path, and it is still handed to the loader.
		String appIcon = "http://203.0.113.10/res/";
		if(activity.getPics()!=null && !activity.getPics().isEmpty()){
			appIcon += activity.getPics().get(0);
		}
		viewHolder.wf_activity_name.setText(title);
		viewHolder.wf_activity_validity.setText(starttime+"~"+endtime);
		viewHolder.wf_activity_jioncounts.setText(jion_counts+"");
		// The default picture is set first, so a recycled row does not keep the previous
		// activity's icon while loading.
		viewHolder.wf_activity_gameicon.setImageResource(R.drawable.wf_defaultbg);

		// Any exception from tagging or loading is printed, and the row keeps the default picture.
		try {
			viewHolder.wf_activity_gameicon.setTag(appIcon);
			Drawable cachedImage = MultiDownloadService
					.getImageLoader()
					.loadDrawable(viewHolder.wf_activity_gameicon,appIcon,
									new ImageLoader.ImageCallback() {
										@Override
										public void iamgeLoaded(
												ImageView imageView, 
												Drawable imageDrawable,
												String imageString) {
											ImageView imageViewByTag = (ImageView) listView
													.findViewWithTag(imageString);
											if (imageViewByTag != null && imageDrawable != null) {
												imageViewByTag
														.setImageDrawable(imageDrawable);
											}
										}
									});
			if (cachedImage != null) {
				viewHolder.wf_activity_gameicon.setImageDrawable(cachedImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		return convertView;
	}

	/**
	 * Holds the child views of one row, attached as its tag.
	 */
	private final class ViewHolder {
		private ImageView wf_activity_gameicon;
		private TextView wf_activity_name;
		private TextView wf_activity_validity;
		private TextView wf_activity_jioncounts;
		private ImageView iv2;
	}

}
