/*
 * Binds suppliers to list rows that show the supplier name and its large icon, with the count
 * field hidden. getView reuses rows through a ViewHolder kept as the view tag and tags the icon
 * view with its URL before asking the shared image loader for it. A cached drawable is used at
 * once, otherwise a default icon. The async callback only updates a view still tagged with that
 * URL.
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
import com.privaria.easyplay.bean.v1_9_3.Supplier;

import java.util.List;

public class Main_FamousSupplier_Adapter extends BaseAdapter {
	private List<Supplier> list;
	private ListView listView;
	private Context mContext;

	public Main_FamousSupplier_Adapter(Context context, List<Supplier> list,
			ListView listView) {
		this.mContext = context;
		this.list = list;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return list != null ? list.size() : 0;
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View
					.inflate(mContext, R.layout.wf_top_list_item, null);
			viewHolder.itemImage = (ImageView) convertView
					.findViewById(R.id.wf_item_img);
			viewHolder.itemTitle = (TextView) convertView
					.findViewById(R.id.wf_item_title);
			viewHolder.itemCount = (TextView) convertView
					.findViewById(R.id.wf_item_count);
			viewHolder.itemButton = (ImageView) convertView
					.findViewById(R.id.wf_item_arrow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Supplier supplier = list.get(position);

		viewHolder.itemTitle.setText(supplier.getName());
		// The count field is hidden on every bind, so recycled rows never show it.
		viewHolder.itemCount.setVisibility(View.GONE);
		String imgUrl = "http://203.0.113.10/res/"
				+ supplier.getBigIcon();
		// The tag must be set before loading, since the callback finds the view by it.
		viewHolder.itemImage.setTag(imgUrl);

		viewHolder.itemTitle.setSelected(true);
		Drawable imgCache = MultiDownloadService.getImageLoader().loadDrawable(
				viewHolder.itemImage, imgUrl, new ImageLoader.ImageCallback() {
					@Override
					public void iamgeLoaded(ImageView imageView,
							Drawable imageDrawable, String imageString) {
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageString);
						if (imageViewByTag != null && imageDrawable != null) {
							// The icon is applied as the view's background, not its image, in the
							// callback, cached and default paths alike.
							imageViewByTag
									.setBackgroundDrawable(imageDrawable);
						}
					}
				});
		if (imgCache != null) {
			viewHolder.itemImage.setBackgroundDrawable(imgCache);
		} else {
			// The fallback icon is resolved by name through MyApplication.getNewId.
			viewHolder.itemImage.setBackgroundDrawable(mContext.getResources()
					.getDrawable(
							MyApplication.getNewId("drawable",
									"wf_supplier_defaulticon")));
		}

		return convertView;
	}

	public final class ViewHolder {
		public ImageView itemImage; // image
		public TextView itemTitle; // supplier name
		public TextView itemCount;
		public ImageView itemButton; // arrow
	}

}
