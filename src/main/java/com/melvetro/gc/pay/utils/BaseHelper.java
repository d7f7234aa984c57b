/*
 * Shows a simple alert with an icon, a title, a message and one confirm button labelled by
 * R.string.Ensure; the null listener means the button only closes the dialog.
 */
package com.melvetro.gc.pay.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.game.gc.R;

public class BaseHelper {
	public static void showDialog(Activity context, String title, String msg, int iconRes) {
		new AlertDialog.Builder(context)
				.setIcon(iconRes)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(R.string.Ensure, null)
				.show();
	}
}
