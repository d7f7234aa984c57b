/*
 * Backs one of three settings sections, chosen by the constructor's index: settings, other, or
 * about, following the group comments. Each group is a set of parallel arrays of icon, title and
 * subtitle resources, and getView indexes all of them by row position. Only group 1 shows an
 * on/off image, read from one boolean preference per row; the other groups remove that image.
 */
package com.melvetro.gc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetro.gc.utils.AppPreferencesUtil;
import com.game.gc.R;

public class SettingsListAdapter extends BaseAdapter {

	private Context mContext;

	// 设置
	private int[] mImgs1 = new int[] {R.drawable.wf_settings_msg,
			R.drawable.wf_settings_remove, R.drawable.wf_task_mianshow_setting };

	private int[] mTextBig1 = new int[] { R.string.wf_settings_big_msg,
			R.string.wf_settings_big_remove, R.string.wf_settings_big_task };

	private int[] mTextSmall1 = new int[] { R.string.wf_settings_small_msg,
			R.string.wf_settings_small_remove, R.string.wf_settings_small_task };
	
	/**
	 * Preference keys for group 1, parallel to mImgs1: position 0 reads "showmsg", 1 reads
	 * "removeafterinstall" and 2 reads "showtask", so this array must keep the same length as
	 * mImgs1.
	 */
	private String[] mPrefKeys=new String[] { "showmsg","removeafterinstall","showtask" };

	// 其他
	private int[] mImgs2 = new int[] { R.drawable.wf_settings_shortcut,
			R.drawable.wf_settings_invite, R.drawable.wf_settings_mygame,
			R.drawable.wf_settings_2dcode };

	private int[] mTextBig2 = new int[] { R.string.wf_settings_big_shortcut,
			R.string.wf_settings_big_invite, R.string.wf_settings_big_mygame,
			R.string.wf_settings_big_2dcode };

	private int[] mTextSmall2 = new int[] { R.string.wf_settings_small_shortcut,
			R.string.wf_settings_small_invite, R.string.wf_settings_small_mygame,
			R.string.wf_settings_small_2dcode };

	// 关于
	private int[] mImgs3 = new int[] { R.drawable.wf_settings_update,
			R.drawable.wf_settings_recomment, R.drawable.wf_settings_about };

	private int[] mTextBig3 = new int[] { R.string.wf_settings_big_update,
			R.string.wf_settings_big_comment, R.string.wf_settings_big_about };

	private int[] mTextSmall3 = new int[] { R.string.wf_settings_small_update,
			R.string.wf_settings_small_comment, R.string.wf_settings_small_about };

	/**
	 * The selected group, 1, 2 or 3; getView also checks it to decide whether toggles are shown.
	 */
	private int index = 0;
	private int[] mImgs;
	private int[] mTextBig;
	private int[] mTextSmall;

	public SettingsListAdapter(Context mContext, int index) {
		this.mContext = mContext;
		this.index = index;
		// Any index other than 1, 2 or 3 leaves the arrays null, and getCount then throws a
		// NullPointerException.
		switch (index) {
		case 1:
			mImgs = mImgs1;
			mTextBig = mTextBig1;
			mTextSmall = mTextSmall1;
			break;
		case 2:
			mImgs = mImgs2;
			mTextBig = mTextBig2;
			mTextSmall = mTextSmall2;
			break;
		case 3:
			mImgs = mImgs3;
			mTextBig = mTextBig3;
			mTextSmall = mTextSmall3;
			break;

		}

	}

	@Override
	public int getCount() {
		// The row count comes from the icon array, so each group's title and subtitle arrays must
		// be at least as long.
		return mImgs.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is simply its position; there is no separate data object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingsListHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.wf_settings_item,
					null);
			holder = new SettingsListHolder();
			holder.ivNote = (ImageView) convertView
					.findViewById(R.id.wf_settings_noteiv);
			holder.tvBig = (TextView) convertView
					.findViewById(R.id.wf_settings_bigtv);
			holder.tvSmall = (TextView) convertView
					.findViewById(R.id.wf_settings_smalltv);
			holder.ivSelect = (ImageView) convertView
					.findViewById(R.id.wf_settings_selectiv);
			holder.tvBegin = (TextView) convertView
					.findViewById(R.id.wf_settings_beginline);
			holder.tvEnd = (TextView) convertView
					.findViewById(R.id.wf_settings_endline);

			convertView.setTag(holder);
		} else {
			holder = (SettingsListHolder) convertView.getTag();
		}
		holder.ivNote.setBackgroundResource(mImgs[position]);
		holder.tvBig.setText(mContext.getResources().getString(
				mTextBig[position]));
		// Both lines are made visible first, because a reused row may have had one hidden at its
		// old position.
		holder.tvBegin.setVisibility(View.VISIBLE);
		holder.tvEnd.setVisibility(View.VISIBLE);
		// The first row hides its top line and the last row hides its bottom line. With a single
		// row, position 0 is also the last, but the else-if hides only the top line.
		if (position == 0) {
			holder.tvBegin.setVisibility(View.INVISIBLE);
		} else if (position == mImgs.length - 1) {
			holder.tvEnd.setVisibility(View.INVISIBLE);
		}
		holder.tvSmall.setText(mContext.getResources().getString(
				mTextSmall[position]));

		if (index == 1) {
			// A missing preference counts as true, so an unset key shows its toggle as on.
			boolean isTure = AppPreferencesUtil.getBooleanPref(mContext, mPrefKeys[position], true);
			if (isTure) {
				holder.ivSelect.setBackgroundResource(R.drawable.wf_settings_yes);
			} else {
				holder.ivSelect.setBackgroundResource(R.drawable.wf_settings_no);
			}
		} else {
			// Groups 2 and 3 remove the on/off image from the layout entirely.
			holder.ivSelect.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches a row's child views; it is stored as the row's tag when the row is first inflated.
	 */
	class SettingsListHolder {
		ImageView ivNote;
		TextView tvBig;
		TextView tvSmall;
		ImageView ivSelect;
		TextView tvBegin;
		TextView tvEnd;

	}

}
