/*
 * Shows six fixed head images in an adapter view and marks one as selected. The selected position,
 * clickp, is set by the constructor and by setItemId. getView draws the selection mark only on the
 * cell at that position and clears it everywhere else.
 */
package com.melvetro.gc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melvetro.gc.utils.MyApplication;
import com.game.gc.R;

public class HeadImageAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Position of the marked cell; a value outside 0 to 5 marks no cell.
	 */
	private int clickp=0;

	public HeadImageAdapter(Context c,int p) {
		mContext = c;
		clickp=p;
	}

	public int getCount() {
		return mImageIds.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Does not notify the view, so the caller must refresh for the mark to move.
	 */
	public void setItemId(int position){
		clickp=position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(MyApplication.getNewId("layout", "wf_changehead_item"), null);
		}
		
		ImageView iv=(ImageView) convertView.findViewById(MyApplication.getNewId("id", "wf_head_image"));
		iv.setBackgroundResource(mImageIds[position]);
		
		ImageView ivs=(ImageView) convertView.findViewById(MyApplication.getNewId("id", "wf_head_selected"));
		// Cleared first because a recycled view may still carry the mark from another position.
		ivs.setImageResource(0);
		if(clickp==position) ivs.setImageResource(R.drawable.wf_skin_selected);
	
		return convertView;
	}
	
	/**
	 * Resolved by name when the adapter is built; array order gives positions 0 to 5.
	 */
	private Integer[] mImageIds = { 
			MyApplication.getNewId("drawable", "wf_head_1"),
			MyApplication.getNewId("drawable", "wf_head_2"),
			MyApplication.getNewId("drawable", "wf_head_3"),
			MyApplication.getNewId("drawable", "wf_head_4"),
			MyApplication.getNewId("drawable", "wf_head_5"),
			MyApplication.getNewId("drawable", "wf_head_6")
			};

}
