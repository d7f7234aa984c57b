/*
 * Shows a fixed set of recharge amounts as list or grid rows, each labelled with the yuan suffix,
 * and highlights exactly one row. Rows come from one layout and are reused through a MoneyHolder
 * kept in the view tag. The caller moves the highlight with setSelected, which redraws the visible
 * rows, and reads the chosen amount back with getMoney.
 */
package com.melvetro.gc.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetro.gc.utils.DensityUtil;
import com.game.gc.R;

public class RechargeMoneyAdapter extends BaseAdapter{  
	   /**
	    * Amounts in display order; a row's position is its index here and is also its item id.
	    */
	   private int [] money= new int[]{5,10,20,30,50,100,300,500};
	   /**
	    * Index into money of the highlighted row; starting at 1 preselects the second amount.
	    * getMoney indexes money directly with it, so it must stay within 0 to money.length - 1.
	    */
	   private int selected = 1;
	   private Context mContext;
	   public RechargeMoneyAdapter(Context context) {  
	       mContext=context;  
	   }  
	   
	   public int getCount() {  
	       return money.length;  
	   }  
	   
	    public Object getItem(int position) {  
	       // Returns the position, not the amount; callers needing the amount use getMoney.
	       return position;  
	    }  
	  
	    public long getItemId(int position) {  
	       return position;  
	    }  
	    public void setItemId(int id) {   
	        
	    }  
	  
	    public View getView(int position, View convertView, ViewGroup parent) { 
	    	MoneyHolder holder = null;
	    	if (convertView == null) {
	    		convertView = LayoutInflater.from(mContext).inflate(R.layout.pay_recharge_money_item, null);
	    		// The fixed 40dp height is set only on first inflation; reused views keep it.
	    		convertView.setLayoutParams( new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(mContext, 40)) );
	    		holder = new MoneyHolder();
	    		holder.itemIv = (ImageView) convertView.findViewById(R.id.pay_moeny_bg);
	    		holder.itemTv = (TextView) convertView.findViewById(R.id.pay_moeny_text);
	    		holder.itemSelected = (ImageView) convertView.findViewById(R.id.pay_moeny_selected);
	    		convertView.setTag(holder);
	    	}else{
	    		holder = (MoneyHolder) convertView.getTag();
	    	} 
	    	// Background and check mark are reset on every bind because a recycled view may still
	    	// show another position's selected state.
	    	holder.itemIv.setBackgroundResource(R.drawable.pay_money_bg);
	    	holder.itemTv.setText(money[position]+mContext.getResources().getString(R.string.yuan_label));
	    	holder.itemSelected.setVisibility(View.GONE);
	    	if (selected == position) {
	    		holder.itemIv.setBackgroundResource(R.drawable.pay_money_bg_selected);
	    		holder.itemSelected.setVisibility(View.VISIBLE);
			}
	    	return convertView;  
	    } 
	    
	    public void setSelected(int selected) {
			this.selected = selected;
			// Notifying makes the adapter rebind visible rows, so the old highlight clears and the
			// new one appears.
			notifyDataSetChanged();
		}
	    
	    public int getMoney() {
			return money[selected];
		}
	    
	    class MoneyHolder{
	    	ImageView itemIv;
	    	TextView itemTv;
	    	ImageView itemSelected;
	    }
}
