/*
 * Binds a list of Task items to rows, each titled with the task content and given a line built
 * from the prize, followed by either a completion note or a progress count. Completed and open
 * tasks get different icons, colors, backgrounds and clickability. Each branch sets the same six
 * properties, so a recycled row never keeps the previous task's look.
 */
package com.melvetro.gc.activity.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvetro.gc.utils.MyApplication;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Task;

import java.util.List;

public class MyTaskAdapter extends BaseAdapter
{
	private Context mContext;
	private List<Task> taskList;
	
	public MyTaskAdapter(Context context, List<Task> list)
	{
		mContext = context;
		taskList = list;
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getView never indexes the list.
		if (taskList == null || taskList.isEmpty()) return 0;
		return taskList.size();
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
			// The view is inflated without a parent, so its layout params are set here.
			convertView = LayoutInflater.from(mContext).inflate(
					MyApplication.getNewId("layout", "wf_mygame_task_item"), null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(lp);
			holder = new ViewHolder();
			holder.bgLayout = (RelativeLayout) convertView
					.findViewById(MyApplication.getNewId("id", "bglayout"));
			holder.taskicon = (ImageView) convertView
					.findViewById(MyApplication.getNewId("id", "icon"));
			holder.taskstate = (ImageView) convertView
					.findViewById(MyApplication.getNewId("id", "state"));
			holder.tasktitle = (TextView) convertView
					.findViewById(MyApplication.getNewId("id", "title"));
			holder.taskcontent = (TextView) convertView
					.findViewById(MyApplication.getNewId("id", "content"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Task task = taskList.get(position);
		String itemTitle = taskList.get(position).getTaskContent();
		// For an open task with prize 50 and progress 3, the line becomes 奖赏50金币(已完成3个); with
		// progress 0 the bracketed part is left out.
		StringBuffer itemContent = new StringBuffer();
		itemContent.append("奖赏"+Integer.toString(task.getTaskPrize())+"金币");
		// Any non-zero completed value counts as done.
		if(task.getCompleted() != 0){//任务已完成
			itemContent.append("任务完成");
			// A clickable item view handles its own touches, so in an AdapterView the item-click
			// listener is not reached for completed rows, while open rows pass their clicks
			// through.
			convertView.setClickable(true);
			// Clears the selector background that open rows set, so a recycled row does not keep
			// it.
			holder.bgLayout.setBackgroundDrawable(null);
			holder.taskicon.setImageResource(R.drawable.wf_task_icon_finish);
			holder.taskstate.setImageResource(R.drawable.wf_task_type_arrow_finish);
			holder.tasktitle.setTextColor(mContext.getResources().getColor(R.color.task_title_finish));
			holder.taskcontent.setTextColor(mContext.getResources().getColor(R.color.task_content_finish));
		}else{
			if (task.getProgress() != 0) {							
				itemContent.append("(已完成" + Integer.toString(task.getProgress()) + "个)");
			}
			
			convertView.setClickable(false);
			holder.bgLayout.setBackgroundResource(R.drawable.personal_edit_text_select);
			holder.taskicon.setImageResource(R.drawable.wf_task_icon_ing);
			holder.taskstate.setImageResource(R.drawable.wf_task_icon_arrow);						
			holder.tasktitle.setTextColor(mContext.getResources().getColor(R.color.task_title_ing));
			holder.taskcontent.setTextColor(mContext.getResources().getColor(R.color.task_content_ing));
		}
		
		holder.tasktitle.setText(itemTitle);
		holder.taskcontent.setText(itemContent);
		
		return convertView;
	}
	
	private class ViewHolder {
		RelativeLayout bgLayout;
		ImageView taskicon;
		ImageView taskstate;
		TextView tasktitle, taskcontent;
	}
}
