/*
 * Fills a grid with "guess you like" entries, each cell showing a keyword and the icon of its
 * recommended app. Each cell keeps a MyGameHolder in its tag for reuse. Icons load asynchronously
 * through the shared image loader and are set only on the cell whose tag still matches the icon
 * URL.
 */
package com.melvetro.gc.adapter;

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
import com.privaria.easyplay.bean.v1_9_3.GuessYouLike;

import java.util.List;

public class GuessLikeDeskAdapter extends BaseAdapter {
	private Context mContext;
	private List<GuessYouLike> list;
	private GridView gv;

	public GuessLikeDeskAdapter(Context c, List<GuessYouLike> list, GridView gv) {
		mContext = c;
		this.list = list;
		this.gv = gv;
	}

	public int getCount() {
		// There is no null check here, so the list given to the constructor must not be null.
		return list.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void setItemId(int position) {
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MyGameHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					MyApplication.getNewId("layout", "wf_mygame_desk_item"),
					null);
			// Inflating with a null parent leaves the cell without layout params, so grid params
			// that wrap the content are set here.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			holder = new MyGameHolder();
			holder.itemIv = (ImageView) convertView.findViewById(MyApplication
					.getNewId("id", "wf_mygame_item_iv"));
			holder.itemTv = (TextView) convertView.findViewById(MyApplication
					.getNewId("id", "wf_mygame_item_tv"));
			convertView.setTag(holder);
		} else {
			holder = (MyGameHolder) convertView.getTag();
		}

		GuessYouLike gl = list.get(position);
		holder.itemTv.setText(gl.getKeyWord());
		// With no recommended app the URL stays at the base path and is still used as both tag and
		// request.
		String im = "http://203.0.113.10/resources/";
		if (gl.getRecApp() != null) {
			im = im + gl.getRecApp().getIcon();
		}
		holder.itemIv.setTag(im);
		Drawable imgCache = MultiDownloadService.getImageLoader().loadDrawable(
				holder.itemIv, im, new ImageLoader.ImageCallback() {
					public void iamgeLoaded(ImageView imageView,
							Drawable imageDrawable, String imageString) {
						// Looked up in the grid by URL tag, since by callback time the cell may
						// show a different entry.
						ImageView imageViewByTag = (ImageView) gv
								.findViewWithTag(imageString);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		if (imgCache != null) {
			holder.itemIv.setImageDrawable(imgCache);
		} else {
			// Placeholder shown until the callback supplies the icon.
			holder.itemIv.setImageResource(MyApplication.getNewId("drawable",
					"wf_by_bd"));
		}

		return convertView;
	}

	class MyGameHolder {
		ImageView itemIv;
		TextView itemTv;
	}
}
