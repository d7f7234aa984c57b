/*
 * Lists the comments the current user has posted and opens the commented app when a row is tapped.
 * onCreate reads the user id from preferences, asks a Comments helper for that user's comments
 * with the handler, and shows a loading dialog. Both results come back through one Handler:
 * COMMENT_GET_SUCCESS fills the list, and APPLICATION (604) carries the app found for a tapped
 * row, which goes on to GameDetail.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvetro.gc.adapter.UserCommentListAdapter;
import com.melvetro.gc.utils.ApplicationUtil;
import com.melvetro.gc.utils.Comments;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.widget.HeaderView;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.Comment;

import java.util.List;

public class WF_UserComments_Activity extends Activity implements HeaderView.OnHeaderClickListener{

	private ListView wf_user_comment_list;
	private Handler handler;
	private List<Comment> comments;
	private LoadingDialogUtil ldu;
	private Context mContext;
	/**
	 * Message code for the app lookup; it must differ from Comments.COMMENT_GET_SUCCESS, or the
	 * switch below could not tell the two replies apart.
	 */
	private static final int APPLICATION = 604;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		setContentView(MyApplication.getNewId("layout", "wf_user_comments_activity"));
		
		wf_user_comment_list = (ListView)findViewById(MyApplication.getNewId("id", "wf_user_comments_list"));
		wf_user_comment_list.setDivider(null);
		wf_user_comment_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ApplicationUtil appUtil = new ApplicationUtil(mContext);
				// arg2 is the row position, used as an index into comments; rows exist only once
				// the success branch has set an adapter from that same list.
				appUtil.getApplicationById(comments.get(arg2).getAppId(), handler, APPLICATION);
				
			}
			
		});
		
		HeaderView hv = (HeaderView)findViewById(MyApplication.getNewId("id", "wf_user_comment_header") );
		hv.setOnHeaderClickListener(this);
		
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// The dialog is hidden for every message, whatever its code.
				ldu.hide();
				switch( msg.what ){
				case Comments.COMMENT_GET_SUCCESS :
					comments = ( List<Comment> )msg.obj;
					// A null or empty list leaves the ListView without an adapter, so the screen
					// stays blank.
					if( comments != null && comments.size() > 0 ){
						UserCommentListAdapter ucla = new UserCommentListAdapter(mContext, wf_user_comment_list,comments);
						wf_user_comment_list.setAdapter(ucla);
					}
					break;
				case APPLICATION :
					Application app = (Application)msg.obj;
					GameDetail gd = new GameDetail(mContext);
					gd.goCommensto(app);
					break;
				}
			}
			
		};
		
		// This local helper shadows the comments field; the field is set only by the handler.
		Comments comments = new Comments(mContext);
		// The id is stored as a string; with no stored value it defaults to "0", and the request
		// is made for user id 0.
		comments.getUserComments(Integer.parseInt(UserPreferenceUtil.getStringPref(this, "id", "0")), handler);
		ldu = new LoadingDialogUtil(this);
		ldu.show(MyApplication.getNewId("string", "wf_loading"));
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void OnHeaderClick(View v, int option) {
		switch( option ){
		case 1:
			this.finish();
			break;
		}
		
	}

}
