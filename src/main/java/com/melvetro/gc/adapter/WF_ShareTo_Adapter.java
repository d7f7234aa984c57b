/*
 * Backs a fixed list of four share targets from two parallel arrays: mImgs gives each row's icon
 * and mTexts gives its label at the same index. getItem and getItemId both return the position
 * itself, so click handlers work with the row index.
 */
package com.melvetro.gc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.gc.R;

/**
 * 分享目标列表,四行固定:0 新浪微博, 1 腾讯微博, 2 微信好友, 3 微信朋友圈(顺序与 WF_ShareTo_Activity.shareTo 一致)。
 */
public class WF_ShareTo_Adapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Must keep the same length and order as mTexts. getCount uses this array's length, and
	 * getView indexes both arrays.
	 */
	private int[] mImgs = new int[] { R.drawable.wf_share_sina,
			R.drawable.wf_share_tencent, R.drawable.wf_share_wechat,
			R.drawable.wf_share_moments };

	private int[] mTexts = new int[] { R.string.wf_share_sina,
			R.string.wf_share_tencent, R.string.wf_share_wechat,
			R.string.wf_share_moments };

	public WF_ShareTo_Adapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return mImgs.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareToHolder holder = null;
		// Each row is inflated once and then reused through the ShareToHolder stored in its tag.
		// Only the icon and text are reset for each position.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.wf_shareto_item, null);
			holder = new ShareToHolder();
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.wf_shareto_icon);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.wf_shareto_name);
			convertView.setTag(holder);
		} else {
			holder = (ShareToHolder) convertView.getTag();
		}
		holder.ivIcon.setBackgroundResource(mImgs[position]);
		holder.tvName.setText(mContext.getResources().getString(mTexts[position]));
		return convertView;
	}

	class ShareToHolder {
		ImageView ivIcon;
		TextView tvName;
	}

}
