/*
 * Reads and posts user comments through EasyPlayService, each call on its own background thread,
 * with its reply sent to the caller's Handler. getAppComments and getUserComments post a
 * List<Comment>, addComments posts the saved Comment, and getUserCommentNum posts a count in arg1.
 * COMMENT_ERROR is shared with Activites as the failure code for null results and exceptions.
 */
package com.melvetro.gc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melvetro.gc.utils.task.TaskManager;
import com.privaria.easyplay.bean.v1_9_3.Comment;
import com.privaria.easyplay.bean.v1_9_3.Result;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.List;

public class Comments {

	public static final int COMMENT_APP = 601;
	public static final int COMMENT_SEND = 602;
	public static final int COMMENT_GET_SUCCESS = 603;
	public static final int COMMENT_USER_NUM = 604;
	/**
	 * Sent with no obj or arg1; handlers get it for failures from this class and from Activites.
	 */
	public static final int COMMENT_ERROR = 1000;

	private Context mContext;

	public Comments(Context context) {
		this.mContext = context;
	}
	
	public void getAppComments(final Integer appId, final Handler handler ) {
		new Thread() {
			@Override
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					List<Comment> comments = eps.getAppComment(appId);
					if (comments != null) {
						Message msg = Message.obtain();
						msg.what = COMMENT_APP;
						msg.obj = comments;
						handler.sendMessage(msg);
					}else {
						handler.sendEmptyMessage(COMMENT_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(COMMENT_ERROR);
				}
			}
		}.start();
	}

	public void addComments(final Comment comment, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					// The user id comes from TaskManager and overwrites whatever id the caller put
					// in the comment before the upload.
					comment.setUserId(TaskManager.getInstance(mContext)
							.getUserId());
					Result result = eps.uploadComment(comment);
					// updateTask gets the result before the null check, so it is called even when
					// the upload returns null.
					TaskManager.getInstance(mContext).updateTask(result);
					if (result != null) {
						// The result object is cast to Comment; any other type throws
						// ClassCastException and ends in COMMENT_ERROR.
						Comment savedComment = (Comment) result.getResultObj();
						Message msg = Message.obtain();
						msg.obj = savedComment;
						msg.what = COMMENT_SEND;
						handler.sendMessage(msg);
					}else {
						handler.sendEmptyMessage(COMMENT_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// An exception is also reported as COMMENT_ERROR, so this caller always gets
					// a reply.
					handler.sendEmptyMessage(COMMENT_ERROR);
				}
			}
		}.start();
	}
	
	public void getUserComments(final Integer userId, final Handler handler) {
		new Thread(){
			@Override
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
					List<Comment> comments = eps.getCommentsByUserId(userId);
					if (comments != null) {
						Message msg = Message.obtain();
						msg.what = COMMENT_GET_SUCCESS;
						msg.obj = comments;
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(COMMENT_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(COMMENT_ERROR);
				}
			}
		}.start();
	}
	
	public void getUserCommentNum(final String userName, final Handler handler) {
		new Thread(){
			@Override
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
					int num = eps.getUserCommentNum(userName);
					// A count of zero or less sends no message at all, while an exception sends
					// COMMENT_ERROR, so a caller waiting for a reply must allow for none.
					if (num > 0) {
						Message msg = Message.obtain();
						msg.what = COMMENT_USER_NUM;
						msg.arg1 = num;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(COMMENT_ERROR);
				}
			}
		}.start();
	}

}
