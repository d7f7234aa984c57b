/*
 * Fills a grid of six fixed gold-for-money exchange offers. The parallel arrays hold the offers,
 * getView renders them through a recycled view holder, and callers read a picked cell's values
 * back with getGold and getMoney.
 */
package com.melvetro.gc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.game.gc.R;

/**
 * 金币兑换界面的GridView对应的Adapter
 */
public class WF_ExchangeGold_Adapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Parallel to money: index i pairs golds[i] with money[i], so both arrays must keep the same
	 * length, and getCount reports this one's length.
	 */
	private String[] golds = {"500", "1500", "4000","10000", "20000", "50000"};
	private String[] money = {"1", "2", "4","8", "15", "20"};
	
	public WF_ExchangeGold_Adapter(Context context){
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return golds.length;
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
	 * Valid positions are 0 to 5; any other index throws ArrayIndexOutOfBoundsException because
	 * the array is read directly.
	 */
	public String getGold(int position){
		return golds[position];
	}
	
	public String getMoney(int position){
		return money[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means no recycled row, so the item layout is inflated once and its
		// holder is stored as the tag; later rows reuse both.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.wf_exchange_gv_item, null);
			holder.gold = (TextView) convertView.findViewById(R.id.tv_exchange_item_easygame);
			holder.money = (TextView) convertView.findViewById(R.id.btn_exchange_item_easygame);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The value is substituted into a format string from resources, e.g. position 0 passes
		// "500" for gold and "1" for money.
		holder.gold.setText(String.format(mContext.getResources().getString(R.string.wf_easyplaygold), golds[position]));
		holder.money.setText(String.format(mContext.getResources().getString(R.string.wf_easyplaymoney), money[position]));
		return convertView;
	}
	private final class ViewHolder{
		private TextView gold;
		private TextView money;
	}

}
