/*
 * Prompts the user to recharge when funds are short; confirming opens RechargeActivity from the
 * stored context.
 */
package com.melvetro.gc.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.widget.CustomDialog;
import com.game.gc.R;

public class RechargeDialog implements DialogInterface.OnClickListener{
	private CustomDialog mDialog;
	private Context mCon;
	
	public RechargeDialog(Context context){
		mCon = context;
	}

	public void create(){
		// Built once per instance, so repeated create calls keep the first dialog. show needs
		// create to have run first.
		if(mDialog == null){
			CustomDialog.Builder builder = new CustomDialog.Builder(
					mCon);
			builder.setTitle(mCon.getString(R.string.recharge_dialog_title))
					.setIcon(R.drawable.pay_money_icon)
					.setContentView(null)
					.setNegativeButton(mCon.getResources().getString(MyApplication.getNewId("string", "Cancel")),
							new DialogInterface.OnClickListener() {
		
								// The cancel listener does nothing itself.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
		
								}
							})
					.setPositiveButton(mCon.getResources().getString(MyApplication.getNewId("string", "Ensure")),
							this).setMessage(mCon.getString(R.string.balance_less_recharge));
			mDialog = builder.create();
		}
	}

	public void show(){
		mDialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Starts RechargeActivity from mCon, so the context must be able to start activities, such
		// as an Activity.
		Intent it = new Intent(mCon,RechargeActivity.class);
		mCon.startActivity(it);
	}
}
