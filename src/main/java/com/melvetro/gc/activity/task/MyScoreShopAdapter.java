/*
 * Binds a list of Good items to grid cells, each showing the item's gold price and its picture.
 * Pictures come from the shared image loader. A drawable it returns at once is set straight away;
 * otherwise a placeholder is shown, and the loader's callback later finds the cell through the
 * image URL stored as the ImageView's tag. The GridView passed in is kept only for that lookup.
 */
package com.melvetro.gc.activity.task;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.task.CanvasMethod;
import com.privaria.easyplay.bean.v1_9_3.Good;

import java.util.List;

public class MyScoreShopAdapter extends BaseAdapter
{
	private Context mContext;
	private List<Good> goodList;
	private GridView gridView;
	
	public MyScoreShopAdapter(Context context, List<Good> list, GridView mGridView)
	{
		mContext = context;
		goodList = list;
		gridView = mGridView;
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives zero cells, so getView is never asked for a position.
		if (goodList == null || goodList.isEmpty()) return 0;
		return goodList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setItemId(int position){
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					MyApplication.getNewId("layout", "wf_mygame_scoreshop_item"), null);
			// The view is inflated with no parent, so its layout params are set here, sized to its
			// content.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(lp);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(MyApplication.getNewId("id", "icon"));
			holder.text = (TextView) convertView
					.findViewById(MyApplication.getNewId("id", "cash"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Good good = goodList.get(position);
		holder.text.setText("("+Integer.toString(good.getGolds())+"金币)");
		
		String pic = "http://203.0.113.10/images/" + good.getPic();
		
		// The callback searches the grid for this URL tag. A recycled cell takes the new URL, so a
		// late load for its old URL no longer finds it and cannot overwrite the cell.
		holder.icon.setTag(pic);
		
		Drawable drawable = MultiDownloadService.getImageLoader().loadDrawable(holder.icon, pic, new ImageLoader.ImageCallback() {
			@Override
			public void iamgeLoaded(ImageView imageView, Drawable imageDrawable, String imageString) {
				ImageView mImageView = (ImageView) gridView.findViewWithTag(imageString);
				if (mImageView != null && imageDrawable != null) {
					mImageView.setImageDrawable(CanvasMethod.scaleDrawableSize(imageDrawable, 65));
				}
			}
		});
		
		if (drawable != null) {
			holder.icon.setImageDrawable(CanvasMethod.scaleDrawableSize(drawable, 65));
		} else {
			// The placeholder stays until the callback finds the cell and replaces it.
			holder.icon.setImageResource(MyApplication.getNewId("drawable", "wf_by_bd"));
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView icon;
		TextView text;
	}
}
