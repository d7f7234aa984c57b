/*
 * Shows and posts comments for one app inside the detail tab host. onCreate requests the list
 * through Comments.getAppComments and shows a loading dialog. The handler binds the list on
 * Comments.COMMENT_APP and inserts the posted comment on Comments.COMMENT_SEND. Both cases update
 * WF_GameDetail_Activity.commentnum and send message 0 so the host's label is redrawn. Posting
 * needs the "isonline" preference. Otherwise a login screen is started through the parent, and a
 * result of 20 for request REQUEST_CODE comes back through onTabActivityResult and posts the text
 * still in the field.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.melvetro.gc.MainActivity;
import com.melvetro.gc.adapter.AppCommentsAdapter;
import com.melvetro.gc.utils.AppPreferencesUtil;
import com.melvetro.gc.utils.Comments;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.OnTabActivityResultListener;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Comment;
import com.privaria.easyplay.bean.v1_9_3.RewardIntegralPlan;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.LinkedList;
import java.util.List;

public class WF_GameDetail_Tab2Activity extends Activity implements OnTabActivityResultListener {
	
	private Context mContext;
	private Comments comments;
	private ListView wf_gamedetail_tab2_listview;
	private EditText wf_gamedetail_tab2_editext;
	private AppCommentsAdapter aca;
	/**
	 * Holds the comment built by the latest addComment; the COMMENT_SEND case fills in the
	 * server's values on this object and inserts it.
	 */
	private Comment comment;
	private Animation shake;	//晃动动画
	private int appid;
	private final int MAXTEXTCOUNT = 100;
	private LoadingDialogUtil ldu;
	/**
	 * Empty until COMMENT_APP replaces it with the loaded list; new comments are inserted into
	 * whichever list the adapter holds.
	 */
	private List<Comment> list=new LinkedList<Comment>();
	//获得积分提示
	private int points,REQUEST_CODE = 100;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//隐藏标题栏
		setTheme(android.R.style.Theme_NoTitleBar);
		super.onCreate(savedInstanceState);
		mContext = this;
		view=View.inflate(mContext, MyApplication.getNewId("layout", "wf_gamedetail_tab2"), null);
		setContentView(view);
		
		Intent intent = getIntent();
		// The long id is converted to int through its decimal string, so an id outside int range
		// makes Integer.valueOf throw NumberFormatException.
		appid = Integer.valueOf(intent.getLongExtra("appid", 0)+"");
		
		comments = new Comments(mContext);
		
		wf_gamedetail_tab2_listview = (ListView)findViewById(MyApplication.getNewId("id", "wf_gamedetail_tab2_listview"));
		wf_gamedetail_tab2_editext = (EditText)findViewById(MyApplication.getNewId("id", "wf_gamedetail_tab2_editext"));
		shake = AnimationUtils.loadAnimation(this, R.anim.wf_shake);
		Button wf_gamedetail_tab2_sendbtn = (Button)findViewById(MyApplication.getNewId("id", "wf_gamedetail_tab2_sendbtn"));
		
		//限制输入内容最大文字
		InputFilter[] inputFilters = new InputFilter[1];
		// Input stays capped at MAXTEXTCOUNT by the parent LengthFilter. A toast is shown only
		// when something is typed into a field that is already full, for example a 100-character
		// field, and super then inserts nothing.
		inputFilters[0] = new InputFilter.LengthFilter(MAXTEXTCOUNT){
			@Override
			public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
				if(src.length()>0){
					if(dest.length()==MAXTEXTCOUNT){	//已经文字满了再输入文字
						Toast.makeText(mContext, getResources().getString(MyApplication.getNewId("string", "wf_maxtext")), Toast.LENGTH_SHORT).show();
					}
				}
				return super.filter(src, start, end, dest, dstart, dend);
			}
		};
		wf_gamedetail_tab2_editext.setFilters(inputFilters);
		
		wf_gamedetail_tab2_editext.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Takes focus from whichever view holds it and gives it to the text field.
				getCurrentFocus().clearFocus();
				wf_gamedetail_tab2_editext.requestFocus();
			}});
		
		wf_gamedetail_tab2_sendbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String commentText = wf_gamedetail_tab2_editext.getText().toString();
				// Only a zero-length text is rejected; text of spaces only passes.
				if(commentText.length()<=0){
					Toast.makeText(mContext, getResources().getString(MyApplication.getNewId("string", "wf_commonts_blank")), Toast.LENGTH_SHORT).show();
					return;
				}
				//先判断是否已经登陆
				boolean isonline = UserPreferenceUtil.getBooleanPref(mContext, "isonline", false);
				if(isonline){
					//添加评论事件
					addComment();
				}else{	//去登陆
					Intent intent1 = new Intent();
					intent1.setClass(mContext, LoginActivity.class);
					// Started through the parent so the result reaches the host's
					// onActivityResult, which forwards it to onTabActivityResult here.
					getParent().startActivityForResult(intent1,REQUEST_CODE);
				}
			}});
			
		// The dialog is shown after the request is started; every message handled below hides it
		// first.
		comments.getAppComments(appid, handler);
		ldu = new LoadingDialogUtil(mContext);
		ldu.show(MyApplication.getNewId("string", "wf_loading"));
	}

	/**
	 * Builds the comment from stored preferences ("username", "head" defaulting to "0") and the
	 * device model. It sends the comment, then shakes and clears the field. The text is read
	 * before the field is cleared.
	 */
	private void addComment() {
		comment = new Comment();
		comment.setAppId(appid);
		comment.setPhoneType(Build.MODEL);
		String userName = UserPreferenceUtil.getStringPref(mContext, "username", "");
		comment.setUserName(userName);
		comment.setUserHeadPic(UserPreferenceUtil.getStringPref(mContext, "head", "0"));
		String content = wf_gamedetail_tab2_editext.getText().toString();
		comment.setContent(content);
		comments.addComments(comment, handler);
		wf_gamedetail_tab2_editext.startAnimation(shake);
		wf_gamedetail_tab2_editext.setText("");
	}

	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				ldu.hide();
				switch (msg.what) {
				case 5:	//添加积分成功，提示加了多少积分
					// Adds the reward to the stored "point" string; stored "30" with 5 points
					// becomes "35". A stored value that is not a number throws
					// NumberFormatException, which the catch below absorbs.
					if(points>0){
						Toast.makeText(mContext,mContext.getResources().getString(MyApplication.getNewId("string", "wf_commonts")) + points, Toast.LENGTH_LONG).show();
						String oldpoint = AppPreferencesUtil.getStringPref(mContext, "point", "0");
						AppPreferencesUtil.setStringPref(mContext, "point", new StringBuilder(String.valueOf(Integer.valueOf(oldpoint)+points)).toString());
					}
					break;
				case Comments.COMMENT_APP:
					list = (List<Comment>) msg.obj;
					aca = new AppCommentsAdapter(mContext, list);
					wf_gamedetail_tab2_listview.setAdapter(aca);
					
					// The host's count label is reset to the number of comments loaded.
					WF_GameDetail_Activity.commentnum = list.size();
					WF_GameDetail_Activity.getHandler().sendEmptyMessage(0);
					break;
				case Comments.COMMENT_SEND:	//评论成功
					Comment result = (Comment) msg.obj;
					String nick = UserPreferenceUtil.getStringPref(mContext, "nick", getResources().getString(MyApplication.getNewId("string", "wf_nickno")));
					String userPic = UserPreferenceUtil.getStringPref(mContext, "head", "0");
					// The head picture from the preferences is replaced two lines later by the
					// server's value; the name shown is the "nick" preference, or the wf_nickno
					// string when it is missing.
					comment.setUserHeadPic(userPic);
					comment.setUserName(nick);
					comment.setUserHeadPic(result.getUserHeadPic());
					comment.setFloorNum(result.getFloorNum());
					comment.setTime(result.getTime());
					// Newest comment goes on top; before message 601 (or after its failure) the list
					// gets its adapter here.
					list.add(0, comment);
					if(aca==null){
						aca = new AppCommentsAdapter(mContext, list);
						wf_gamedetail_tab2_listview.setAdapter(aca);
					}
					aca.notifyDataSetChanged();
					
					// Counts the new comment locally by one instead of reloading the list.
					WF_GameDetail_Activity.commentnum++;
					WF_GameDetail_Activity.getHandler().sendEmptyMessage(0);
					try{
						// Errors from updating the main screen are caught here so they do not
						// abort the rest of the message.
						if(MainActivity.tau!=null){
							MainActivity.tau.updateComments(appid);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				}
			} catch (NumberFormatException e2) {
				e2.printStackTrace();
			} catch (Resources.NotFoundException e3) {
				e3.printStackTrace();
			} 

		}};
		
		
		/**
		 * Calls updateIntegral on a new thread, stores the result in points, and posts message 5
		 * so the toast and the preference update run on the main thread. On any exception nothing
		 * is posted.
		 */
		private void addpoint(final String name,final RewardIntegralPlan.REWARD_TYPE rewardType){
			new Thread(){
				@Override
				public void run() {
					try {
						EasyPlayService eps = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
						points = eps.updateIntegral(name, rewardType.getIndex());
						handler.sendEmptyMessage(5);
					} catch (Exception e) {
					}
				}
			}.start();
		}

		@Override
		public void onTabActivityResult(int requestCode, int resultCode,
				Intent data) {
			// Posts only when the request is this tab's REQUEST_CODE (100) and the login screen
			// returned 20.
			if(REQUEST_CODE == requestCode&&resultCode==20){
				addComment();
			}
		}

}
