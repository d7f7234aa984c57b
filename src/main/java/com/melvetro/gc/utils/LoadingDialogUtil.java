/*
 * Shows and hides one reusable progress dialog on the outermost Activity of the given context.
 */
package com.melvetro.gc.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框
 */
public class LoadingDialogUtil {
	private Context mContext;
	private ProgressDialog mDialog;

	public LoadingDialogUtil(Context context) {
		// 标签页中的子Activity不能直接显示对话框，用最外层的Activity
		while (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		mContext = context;
	}

	public void show(int resId) {
		show(mContext.getResources().getString(resId));
	}

	public void show(String message) {
		// 只有Activity能显示对话框
		if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
			return;
		}
		// Created once and reused, so repeated show calls only swap the message instead of
		// stacking dialogs.
		if (mDialog == null) {
			mDialog = new ProgressDialog(mContext);
			// Back cancels the dialog, but touches outside it do not.
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
		}
		mDialog.setMessage(message);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void hide() {
		if (mDialog != null && mDialog.isShowing()) {
			try {
				// dismiss can throw if the window is already gone, for example after the Activity
				// finished; that exception is printed and ignored.
				mDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
