/*
 * Lists the current user's recharge history. onCreate wires a ListView to a RecordAdapter and
 * starts GetRecordTaks, which fetches records in the background. The task packs the outcome into a
 * TaskMessage holding a code, a message and a list. onPostExecute reads that code to choose
 * between the filled list, an empty-state text, or an empty-state text plus a toast. Each row
 * shows a running index and the record's time, amount and a localized status label.
 */
package com.melvetro.gc.pay;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.pay.bean.RechargeBean;
import com.melvetro.gc.pay.net.MyException;
import com.melvetro.gc.pay.net.PayInfo;
import com.melvetro.gc.pay.utils.LOG;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.game.gc.R;

import java.util.ArrayList;
import java.util.regex.PatternSyntaxException;

public class RechageRecordActivity extends Activity {
	private static final String TAG = RechageRecordActivity.class
			.getSimpleName();
	/**
	 * Debug flag handed to LOG.d for the parsed error line.
	 */
	private static final boolean DBG = true;
	private static final boolean TEST = false;
	private String mUserName;
	private static ListView mRecordList;
	private static ProgressBar mProgress;
	private TextView mNoContent;
	private GetRecordTaks mGetTask;
	private RecordAdapter mRecordAdapter; 
	private static final int TASK_START = 0;
	private static final int BUY_GAME_REFRESH_BALANCE_ERROR = 1;
	private static final int BUY_GAME = 2;
	private static final int BUY_GAME_ERROR = 3;
	private static final int BUY_GAME_BALANCE_LESS = 4;
	
	/**
	 * 充值 待审核
	 */
	private static final int RECHAGE_STATUS_AUDIT = 1;
	/**
	 * 充值 成功
	 */
	private static final int RECHAGE_STATUS_SUCCESS = 2;
	/**
	 * 充值 失败
	 */
	private static final int RECHAGE_STATUS_FAIL = 0;
	/**
	 * 充值 已取消
	 */
	private static final int RECHAGE_STATUS_CANCEL = 9;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.getNewId("layout", "pay_recharge_record_activity"));
		// Falls back to the localized nickname placeholder when no username is stored.
		mUserName = UserPreferenceUtil.getStringPref(this, "username", getResources().getString(MyApplication.getNewId("string", "wf_nickno")));
		mRecordList = (ListView) findViewById(R.id.list_record);
		mProgress = (ProgressBar) findViewById(R.id.record_progress_task);
		mNoContent = (TextView) findViewById(R.id.no_content);
		// The adapter starts with no list, so getCount is 0 until the task delivers records.
		mRecordAdapter = new RecordAdapter(this);
		mRecordList.setAdapter(mRecordAdapter);
		mGetTask = new GetRecordTaks();
		mGetTask.execute();
	}
	
	/**
	 * Returns null when there are no rows, so a caller can skip focusing an empty list.
	 */
	public View getFocusView(){
		return mRecordList.getCount() < 1 ? null : mRecordList;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
	}
	
	private Handler mTaskHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TASK_START:
			
				break;

			default:
				break;
			}
		}
		
	};
	
	private class GetRecordTaks extends AsyncTask<Void, Void, TaskMessage>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(TaskMessage result) {
			super.onPostExecute(result);
			// Code 100 covers both a normal fetch and errors whose message could not be parsed.
			int errorCode = result.errorCode;
			ArrayList<RechargeBean> records = result.successlist;
			
			mProgress.setVisibility(View.GONE);
			mNoContent.setVisibility(View.GONE);
			mRecordList.setVisibility(View.GONE);
			// Example: a fetched empty list, or a null list from an exception with a blank
			// message, shows the empty-state text instead of the list.
			if(100 == errorCode){
				if(records != null && records.size() > 0){
					mRecordList.setVisibility(View.VISIBLE);					
					mRecordAdapter.setEventList(records);
					mRecordAdapter.notifyDataSetChanged();
					mRecordList.setVisibility(View.VISIBLE);	
				}else{
					mNoContent.setVisibility(View.VISIBLE);
				}
			}else if(303 == errorCode){
				mNoContent.setVisibility(View.VISIBLE);
			}else{
				// Any other parsed code, e.g. "500:busy", shows the empty state and toasts "busy".
				mNoContent.setVisibility(View.VISIBLE);
				Toast.makeText(RechageRecordActivity.this,result.errorMsg,Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected TaskMessage doInBackground(Void... params) {
			ArrayList<RechargeBean> records = null;
			TaskMessage error_msg = new TaskMessage(); 
			try{
				records  = PayInfo.getRecharge_Log(RechageRecordActivity.this, mUserName);
				// Set only after the call returns, so every exception path leaves successlist
				// null.
				error_msg.successlist = records;
			}catch(MyException e){
				String msg = e.getMessage();
				// A blank message is treated as success with nothing to show.
				if(msg == null || "".equals(msg)){
					error_msg.errorCode = 100;
					return error_msg;
				}
				
				// 错误信息格式为 "错误码:错误描述"
				try{
					// Example: "303:none" becomes code 303 and text "none", and from "500:a:b"
					// only "a" is kept. A message without a colon, such as "oops", fails in
					// parseInt and falls through to code 100.
					String[] strArr = msg.split(":");
					error_msg.errorCode =  Integer.parseInt(strArr[0]);
					error_msg.errorMsg = strArr[1];
					LOG.d(DBG, TAG, "errorCode" + error_msg.errorCode + " errorMsg: " + error_msg.errorMsg);
					return error_msg;
				}catch (NullPointerException npe){
					npe.printStackTrace();
				}catch (PatternSyntaxException pse){
					pse.printStackTrace();
				}catch (NumberFormatException nfe){
					nfe.printStackTrace();
				}catch (ArrayIndexOutOfBoundsException aioobe){
					aioobe.printStackTrace();
				}
			}
			// Reached both on success and on unparsable errors; both end as 100.
			error_msg.errorCode = 100;
			return error_msg;
		}
		
	}
	
	/**
	 * Carries the result from doInBackground to onPostExecute. errorCode defaults to 0, but every
	 * return path either sets 100 or passes a parsed code.
	 */
	private class TaskMessage{
		int errorCode;
		String errorMsg;
		ArrayList<RechargeBean> successlist;
	}
	
	private void handlerExceptionMessage(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		finish();
	}
	
	private class RecordAdapter extends BaseAdapter{
		private ArrayList<RechargeBean> records;
		private LayoutInflater mInflater;
		private Context mCon;
		
		private RecordAdapter(Context con){
			mCon  =con;
			mInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Stores the list reference only. The caller must then call notifyDataSetChanged, as
		 * onPostExecute does.
		 */
		public void setEventList(ArrayList<RechargeBean> events) {
			records = events;
		}

		@Override
		public int getCount() {
			return records == null ? 0 : records.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean; getView reads records directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// Reuses a recycled row only when its tag is a ViewHolder; otherwise a new row is
			// inflated and tagged.
			if (convertView != null && convertView.getTag() != null) {
				Object tag = convertView.getTag();
				if (tag instanceof ViewHolder) {
					holder = (ViewHolder) tag;
				} 
			} 
			
			if (holder == null) {
				holder = new RechageRecordActivity.ViewHolder();
				convertView = mInflater.inflate(R.layout.pay_recharge_record_item, null);
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
				convertView.setTag(holder);
			}
			RechargeBean record = records.get(position);
			// The index is shown 1-based, so position 0 displays 1.
			holder.tv1.setText((position+1) +"");

			String status = null;
			// change_desc maps to labels as 1 audit, 2 success, 0 fail and 9 cancel. Any other
			// value leaves status null, which string concatenation renders as the text "null".
			switch(record.change_desc){
				case RECHAGE_STATUS_AUDIT:
					status = getString(R.string.recharge_audit_label);
				break;
				case RECHAGE_STATUS_SUCCESS:
					status = getString(R.string.recharge_success_label);
				break;
				case RECHAGE_STATUS_FAIL:
					status = getString(R.string.recharge_fail_label);
				break;
				case RECHAGE_STATUS_CANCEL:
					status = getString(R.string.recharge_cancel_label);
				break;
			}

			// Row text has the form "time amount:status".
			String recordStr = record.change_time + " " + record.user_money + ":" + status;
			holder.tv2.setText(recordStr);
			
			return convertView;
		}
		
	}
	
	static class ViewHolder{
		TextView tv1;
		TextView tv2;
	}
}
