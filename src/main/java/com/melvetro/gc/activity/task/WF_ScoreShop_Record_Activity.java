/*
 * Shows the current user's prize-exchange record. On creation it asks the score-shop manager for
 * the user's trade records, and the reply comes back as a message to the activity's handler. A
 * success reply fills the list through a private adapter that numbers each row and prints its
 * time, item and coin cost. A failure reply, meaning there are no records, shows a toast and
 * closes the screen. Touching the exit image closes the screen at any time.
 */
package com.melvetro.gc.activity.task;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.task.CommDefs;
import com.melvetro.gc.utils.task.ScoreShopManager;
import com.melvetro.gc.utils.task.TaskManager;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.IntegralRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WF_ScoreShop_Record_Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.getNewId("layout", "wf_pointsplan_activity"));
		// Views and layouts are looked up by type and name at run time through getNewId, not
		// through R constants.
		TextView tv=(TextView)findViewById(MyApplication.getNewId("id", "textView1"));
		tv.setText("兑奖记录");
		ImageView wf_ppexit=(ImageView)findViewById(MyApplication.getNewId("id", "wf_ppexit"));
		//返回
		wf_ppexit.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Finishes on the first touch event, the press itself, rather than waiting for a
				// click; returning false lets the event carry on.
				finish();
				return false;
			}
			
		});
		//获取网络数据
		getTradeRecords();
	}
	/*
	 * 获取兑奖记录
	 */
	private void getTradeRecords(){
		// The request code must match the case in the handler below.
		ScoreShopManager.getInstance(this).getTradeRecords(handler, CommDefs.SCORCESHOP_RECORD, TaskManager.getInstance(this).getUserId());
	}

	/**
	 * Created on the main thread, so replies are handled there and can touch the list view
	 * directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取兑奖记录
			case CommDefs.SCORCESHOP_RECORD:
				// SCORCESHOP_SUCCESS means records were returned and SCORCESHOP_FAIL means there are
				// none. Any other value leaves the screen open with an empty list.
				if (msg.arg1 == CommDefs.SCORCESHOP_SUCCESS) {
					// 有返回结果
					initListView((List<IntegralRecord>) msg.obj);
				}else if(msg.arg1 == CommDefs.SCORCESHOP_FAIL){
					//无兑奖记录
					exit();
				}
				break;
			}
		}

	};
	/*
	 * 无兑奖记录时提示并关闭
	 */
	private void exit(){
		String msg=this.getResources().getString(R.string.wf_game_score_trade_record_null);
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		finish();
	}
	/*
	 * 将获得数据List<IntegralRecord>设置到ListView上
	 */
	private void initListView(List<IntegralRecord> records){
		ListView wf_pointsplan_lv=(ListView)findViewById(MyApplication.getNewId("id", "wf_pointsplan_lv"));
		My_wf_pointsplan_lv_Adapter adapter=new My_wf_pointsplan_lv_Adapter(records);
		wf_pointsplan_lv.setSelector(MyApplication.getNewId("drawable", "wf_listitem_bg"));
		// A null divider removes the line between rows.
		wf_pointsplan_lv.setDivider(null);
		wf_pointsplan_lv.setAdapter(adapter);
	}
	private class My_wf_pointsplan_lv_Adapter extends BaseAdapter{
		private List<IntegralRecord> list;
		private View view;
		/**
		 * A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		 */
		My_wf_pointsplan_lv_Adapter(List<IntegralRecord> list){
			this.list=new ArrayList<IntegralRecord>();
			if(list!=null){
				this.list=list;
			}
		}
		@Override
		public int getCount() {
			return list.size();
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
			// Rows are recycled: a new row is inflated only when the list offers none to reuse,
			// and the view field only holds the row for this call.
			if (convertView == null) {
				view = View.inflate(WF_ScoreShop_Record_Activity.this,MyApplication.getNewId("layout", "wf_pointsplan_item"), null);
			} else {
				view = convertView;
			}
			TextView wf_pointsplan_tv1=(TextView)view.findViewById(MyApplication.getNewId("id", "wf_pointsplan_tv1"));
			TextView wf_pointsplan_tv2=(TextView)view.findViewById(MyApplication.getNewId("id", "wf_pointsplan_tv2"));
			// Numbers rows from 1, so position 0 shows "1.".
			wf_pointsplan_tv1.setText((position+1)+".");
			IntegralRecord record=list.get(position);
			// Only records with a non-null, non-empty remark get the detail text.
			if(list.get(position).getRemark()!=null&&!list.get(position).getRemark().equals("")){
				// Times are shown as month-day hour:minute.
				SimpleDateFormat sfd = new SimpleDateFormat("MM-dd HH:mm");
				// The cost is printed as an absolute value, so a change of -50 shows as 花费金币50.
				wf_pointsplan_tv2.setText(sfd.format(record.getTime())+"兑换"+record.getRemark()+",花费金币"+Math.abs(record.getChangeIntegral()));
			}
			return view;
		}
		
	}
}
