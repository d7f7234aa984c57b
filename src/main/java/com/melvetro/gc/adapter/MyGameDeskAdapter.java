/*
 * Shows installed games in a GridView, one cell per entry, with the game name and the application
 * icon the package manager returns for its package name. getView inflates a cell once, gives it
 * wrap-content grid layout params and keeps the two child views in a holder set as the tag for
 * reuse.
 */
package com.melvetro.gc.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetro.gc.utils.GameInfor;
import com.melvetro.gc.utils.MyApplication;

import java.util.List;

public class MyGameDeskAdapter extends BaseAdapter {
	private Context mContext;
	private List<GameInfor> games;
	private GridView gv;

	public MyGameDeskAdapter(Context c, List<GameInfor> games,GridView gv) {
		this.mContext = c;
		this.games=games;
		this.gv = gv;
	}

	@Override
	public int getCount() {
		// The games list must be non-null, as its size is read directly.
		return this.games.size();
	}

	@Override
	public Object getItem(int position) {
		// The item returned is the position itself, not the game entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setItemId(int position) {
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		MyGameHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					MyApplication.getNewId("layout", "wf_mygame_desk_item"), null);
			// Inflating with a null parent leaves the cell without layout params, so grid params
			// are set explicitly.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			holder = new MyGameHolder();
			holder.itemIv = (ImageView) convertView.findViewById(MyApplication.getNewId("id", "wf_mygame_item_iv"));
			holder.itemTv = (TextView) convertView.findViewById(MyApplication.getNewId("id", "wf_mygame_item_tv"));
			convertView.setTag(holder);
		} else {
			holder = (MyGameHolder) convertView.getTag();
		}
		String gname=games.get(position).GetGameName();
		String pkname=games.get(position).GetPackageName();
		holder.itemTv.setText(gname);
		// If the package is not found, the exception is printed and the icon view is left as it
		// was.
		try {
			holder.itemIv.setImageDrawable(mContext.getPackageManager().getApplicationIcon(pkname));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class MyGameHolder {
		ImageView itemIv;
		TextView itemTv;
	}
}
