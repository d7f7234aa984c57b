/*
 * Shows a game's comments in a list, one row per comment with avatar, nickname, text, device type,
 * floor number and time. View ids and strings are resolved by name through MyApplication.getNewId,
 * and each row's views are cached in a ViewHolder on the row's tag.
 */
package com.melvetro.gc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.UserHead;
import com.melvetro.gc.widget.FoucsTextView;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Comment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppCommentsAdapter extends BaseAdapter{
	private Context mContext;
	private List<Comment> list;
	public AppCommentsAdapter(Context context,List<Comment> list){
		super();
		this.mContext=context;
		this.list=list;
	}

	@Override
	public int getCount() {
		
		// A null list shows as an empty list.
		return list!=null?list.size():0;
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
		ViewHolder holder = null;  
        if (convertView != null) {  
            holder = (ViewHolder)convertView.getTag();  
        } else {  
            holder = new ViewHolder();  
            convertView = View.inflate(mContext, R.layout.wf_gamedetailtab2_listitem, null);  
            holder.usericon = (ImageView) convertView.findViewById(MyApplication.getNewId(
	  				"id", "usericon"));
            holder.usernick = (TextView) convertView.findViewById(MyApplication.getNewId(
		  				"id", "usernick"));
            holder.usercomment_content = (FoucsTextView) convertView.findViewById(MyApplication.getNewId(
		  				"id", "usercomment_content"));
            holder.devicetype = (TextView) convertView.findViewById(MyApplication.getNewId(
		  				"id", "devicetype"));
            holder.floor = (TextView) convertView.findViewById(MyApplication.getNewId(
		  				"id", "floor"));
            holder.commenttime = (TextView) convertView.findViewById(MyApplication.getNewId(
		  				"id", "commenttime"));
            convertView.setTag(holder);  
        }  
        // Rows read the list by position directly because getItem and getItemId expose nothing.
        Comment comment=list.get(position);
    	String userPic=comment.getUserHeadPic();
        String username=comment.getUserName();
        String content=comment.getContent();
        String phonetype=comment.getPhoneType();
        int floornumber=comment.getFloorNum();
        Date date=comment.getTime();
        // Each call builds its own formatter; a time prints like 2-digit month, day, hour and
        // minute after a 4-digit year, as in the pattern.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time=sdf.format(date);
        UserHead userHead=new UserHead();
        // A missing picture id falls back to avatar 0; otherwise the string is parsed as an
        // integer, so a non-numeric value throws NumberFormatException.
        if(userPic==null){

			holder.usericon.setImageResource(userHead
					.getUserHeadsById(0));

		}else{
			holder.usericon.setImageResource(userHead
					.getUserHeadsById(Integer
							.valueOf(userPic)));
		}      
        holder.usernick.setText(username);
        holder.usercomment_content.setText(content);
        holder.devicetype.setText(phonetype);
        // The floor number is followed by the wf_lou string, e.g. 5 becomes "5" plus that text.
        holder.floor.setText(new StringBuilder(String.valueOf(floornumber)).append(
				mContext.getResources().getString(
						MyApplication.getNewId("string",
								"wf_lou"))).toString());
        holder.commenttime.setText(time);
 
        return convertView;  
	}
	private final class ViewHolder
    {
        private ImageView usericon;
        private TextView  usernick;
        private FoucsTextView usercomment_content;
        private TextView devicetype;
        private TextView floor;
        private TextView commenttime;

    }




}
