/*
 * Shows a list of prize winners, one row per Prize, with a name, a prize description and a
 * picture. Each row's picture is fetched through the shared loader. Each image view is tagged with
 * its URL, and the loader callback uses that tag to find the view in the ListView, so a late
 * result reaches only a row still showing that URL.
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
import com.privaria.easyplay.bean.v1_9_3.Prize;

import java.util.ArrayList;
import java.util.List;

public class WinnerListAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Kept so the image callback can look up the row view by its URL tag.
	 */
	private ListView listView;
	private List<Prize> list = new ArrayList<Prize>();
	
	public WinnerListAdapter(Context context,ListView listView,List<Prize> list){
		this.mContext = context;
		this.listView = listView;
		// The caller's list is stored by reference, so later changes to it appear after
		// notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of throwing.
		return list!=null ? list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext,  MyApplication.getNewId("layout", "wf_winner_item"), null);
			holder.wf_awardpic = (ImageView)convertView.findViewById(MyApplication.getNewId("id", "wf_awardpic"));
			holder.wf_winner_name = (TextView)convertView.findViewById(MyApplication.getNewId("id", "wf_winner_name"));
			holder.wf_winner_award = (TextView)convertView.findViewById(MyApplication.getNewId("id", "wf_winner_award"));
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		//图片的url
		String prize_pic = "http://203.0.113.10/files/" + list.get(position).getPicture();
		//获奖用户名
		String winner_name = list.get(position).getUserName();
		//获奖级别
		String award_level = list.get(position).getPrizeType(); 
		//获奖信息
		String award_name = list.get(position).getPrizeName();
		
		holder.wf_winner_name.setText(winner_name);
		// Joins the prize level, the separator string from resources and the prize name into one
		// line.
		holder.wf_winner_award.setText(award_level+mContext.getResources().getString(MyApplication.getNewId("string", "wf_activity_maohao"))+award_name);
		
		try{
			// The tag is set before the load starts because the callback finds the view by this
			// tag; a recycled row gets the new URL and no longer matches an older request.
			holder.wf_awardpic.setTag(prize_pic);
			Drawable d = MultiDownloadService.getImageLoader().loadDrawable(holder.wf_awardpic, prize_pic, 
					new ImageLoader.ImageCallback() {
				@Override
				public void iamgeLoaded(ImageView imageView, Drawable imageDrawable, String imageString) {
					// Null means no visible row carries this URL any more, for example after
					// scrolling, so the result is dropped.
					ImageView iv = (ImageView) listView.findViewWithTag(imageString);
					if(iv != null && imageDrawable != null){
						iv.setImageDrawable(imageDrawable);
					}
				}
			});
			// A non-null result is shown at once; otherwise a placeholder stands in (a recycled row
			// must not keep the previous prize's picture) until the callback sets the picture.
			if(d != null)
				holder.wf_awardpic.setImageDrawable(d);
			else
				holder.wf_awardpic.setImageResource(MyApplication.getNewId("drawable", "wf_defaultbg"));
			
		}catch(Exception e){
			// A failure only loses the picture; the row's text is already set and the row is still
			// returned.
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	private final class ViewHolder{
		private ImageView wf_awardpic;
		private TextView wf_winner_name;
		private TextView wf_winner_award;
	}

}
