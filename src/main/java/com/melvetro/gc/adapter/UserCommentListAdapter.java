/*
 * Shows a user's comments in a ListView, one reused row per Comment. Each row holds the app's icon
 * and name, the floor number, the comment text, the app's total comment count and the comment
 * time. Views are cached in a ViewHolder kept as the row's tag. The icon URL doubles as the icon
 * view's tag, so the asynchronous loader callback can find the row that still shows that URL.
 */
package com.melvetro.gc.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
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
import com.privaria.easyplay.bean.v1_9_3.Comment;

import java.text.SimpleDateFormat;
import java.util.List;

public class UserCommentListAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater _mInflater;
	protected List<Comment> _items;
	protected ListView commentList;

	public UserCommentListAdapter(Context context, ListView commentList,
			List<Comment> items) {
		_mInflater = LayoutInflater.from(context);
		_items = items;
		mContext = context;
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
		// _items must not be null; there is no guard.
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Any exception while building or filling the row is printed, and the row is returned as
		// far as it was filled.
		try {
			if (convertView == null) {
				convertView = _mInflater.inflate(R.layout.wf_comment_list_item, null);
				holder = new ViewHolder();

				holder.itemAppImage = (ImageView) convertView.findViewById(
						MyApplication.getNewId("id", "comment_image"));
				holder.itemAppName = (TextView) convertView.findViewById(
						MyApplication.getNewId("id", "comment_app_name"));
				holder.itemCommentFloorNum = (TextView) convertView.findViewById(
						MyApplication.getNewId("id", "comment_floor_num"));
				holder.itemCommentContent = (TextView) convertView.findViewById(
						MyApplication.getNewId("id", "comment_content"));
				holder.itemAppTotalCommentNum = (TextView) convertView
						.findViewById(MyApplication.getNewId("id",
								"comment_app_comment_num"));
				holder.itemAppCommentTime = (TextView) convertView.findViewById(
						MyApplication.getNewId("id", "comment_time"));
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Comment item = _items.get(position);

			holder.itemAppName.setText(item.getAppName());

			// getFloorNum and getAppTotalCommentNum must be non-null; a null throws a
			// NullPointerException, which the catch below turns into a partly filled row.
			holder.itemCommentFloorNum.setText(item.getFloorNum().toString()
					+ mContext.getResources().getString(R.string.wf_comment_floor));

			holder.itemCommentContent.setText(item.getContent());

			// The wf_news_total string is used as a format pattern, with the count as its single
			// string argument.
			holder.itemAppTotalCommentNum.setText(String.format(mContext
					.getResources().getString(R.string.wf_news_total), item
					.getAppTotalCommentNum().toString()));

			// Minute precision, unlike the day-only pattern used for news rows.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			String commentTime = sdf.format(item.getTime());
			holder.itemAppCommentTime.setText(commentTime);

			// The icon URL is the fixed server base plus the icon name.
			String im = "http://203.0.113.10/weifeng/" + item.getAppIcon();

			holder.itemAppImage.setTag(im);

			Drawable imgCache = MultiDownloadService.getImageLoader()
					.loadDrawable(holder.itemAppImage, im,
							new ImageLoader.ImageCallback() {
								@Override
								public void iamgeLoaded(ImageView imageView,
										Drawable imageDrawable,
										String imageString) {
									// A recycled row now tagged with another URL is not found, so
									// a late icon is dropped instead of landing on the wrong
									// comment.
									ImageView imageViewByTag = (ImageView) commentList
											.findViewWithTag(imageString);
									if (imageViewByTag != null
											&& imageDrawable != null) {
										imageViewByTag
												.setImageDrawable(imageDrawable);
									}
								}
							});
			// When no drawable is returned right away, the placeholder shows until the callback
			// arrives.
			if (imgCache != null) {
				holder.itemAppImage.setImageDrawable(imgCache);
			} else {
				holder.itemAppImage.setImageResource(MyApplication.getNewId("drawable",
						"wf_by_bd"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If inflating failed, convertView is still the null that was passed in and is
			// returned as such.
			return convertView;
		}

		return convertView;
	}

	private class ViewHolder {
		TextView itemAppName;
		TextView itemCommentFloorNum;
		ImageView itemAppImage;
		TextView itemCommentContent;
		TextView itemAppTotalCommentNum;
		TextView itemAppCommentTime;
	}

}
