/*
 * Shows a confirmation dialog for buying a game with the user's stored balance, then runs the
 * purchase off the UI thread. Confirming starts a BuyGameTaks, which first refreshes the balance
 * over the network. It then either buys the game or, when the balance is short, asks the user to
 * recharge. The background task reports progress and failures by posting codes to mBuyGameHandler,
 * which shows or dismisses the shared progress dialog and toasts errors. After a success,
 * onPostExecute refreshes the cached money and bought list and posts 1100 to the handler given by
 * setHandler.
 */
package com.melvetro.gc.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melvetro.gc.pay.net.MyException;
import com.melvetro.gc.pay.net.PayInfo;
import com.melvetro.gc.utils.GameInfor;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.UserCenterUtil;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.widget.CustomDialog;
import com.game.gc.R;

public class BuyGameDialog {
	private CustomDialog mDialog;
	private Context mCon;
	private ProgressDialog buy_dialog;
	/**
	 * Message codes that doInBackground posts to mBuyGameHandler; the numbers only need to be
	 * distinct within this class.
	 */
	private final static int BUY_GAME_REFRESH_BALANCE = 0;
	private final static int BUY_GAME_REFRESH_BALANCE_ERROR = 1;
	private final static int BUY_GAME = 2;
	private final static int BUY_GAME_ERROR = 3;
	private final static int BUY_GAME_BALANCE_LESS = 4;
	private String mUserName = "";
	private Handler handler;

	/**
	 * Purchase type sent with every buyGame call.
	 */
	private static int BUYGAME_TYPE = 1;

	public BuyGameDialog(Context context) {
		mCon = context;
		buy_dialog = new ProgressDialog(mCon);
		buy_dialog.setTitle(mCon.getString(R.string.buy_game_progress_title));
		// The username is read once here and used for both the balance refresh and the purchase.
		mUserName = UserPreferenceUtil.getStringPref(mCon, "username", "");
	}

	/**
	 * create must run before show, because show uses the dialog built here. The message fills the
	 * format string with the nickname, the cached "usermoney" balance, the game name and the
	 * price, in that order.
	 */
	public void create(final GameInfor game) {
		String user = UserPreferenceUtil.getStringPref(
				mCon,
				"nick",
				mCon.getResources().getString(
						MyApplication.getNewId("string", "wf_nickno")));

		String msgFormat = mCon.getString(R.string.buy_game_dialog_message);
		String msgStr = String.format(msgFormat, 
				user,
				UserPreferenceUtil.getStringPref(mCon, "usermoney", "0"),
				game.GetGameName(),
				game.getRmb());
		CustomDialog.Builder builder = new CustomDialog.Builder(
				mCon);
		builder.setTitle(mCon.getString(R.string.buy_game_dialog_title))
				.setIcon(R.drawable.pay_money_icon)
				.setContentView(null)
				.setNegativeButton(mCon.getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setPositiveButton(mCon.getString(R.string.Ensure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// A new task is made for each confirm, since an AsyncTask instance
								// can execute only once.
								new BuyGameTaks().execute(game);
							}
						}).setMessage(msgStr);
		mDialog = builder.create();
	}

	public void show() {
		mDialog.show();
	}

	private void handlerExceptionMessage(String msg) {
		Toast.makeText(mCon, msg, Toast.LENGTH_SHORT).show();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Created without a Looper, so it binds to the thread constructing BuyGameDialog. That must be
	 * a Looper thread, normally the main thread, because these cases touch dialogs.
	 */
	private Handler mBuyGameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BUY_GAME_REFRESH_BALANCE:
				buy_dialog.setMessage(mCon
						.getString(R.string.buy_game_refresh_balance));
				buy_dialog.show();
				break;
			case BUY_GAME_REFRESH_BALANCE_ERROR:
				buy_dialog.dismiss();
				handlerExceptionMessage((String) msg.obj);
				break;
			case BUY_GAME:
				buy_dialog.setMessage(mCon.getString(R.string.buy_game));
				buy_dialog.show();
				break;
			// Example: a price of 50 and a balance of 30 reach this case, so the progress dialog
			// closes and the recharge prompt opens.
			case BUY_GAME_BALANCE_LESS:
				buy_dialog.dismiss();
				// 余额不足 弹窗提示充值
				RechargeDialog rd = new RechargeDialog(mCon);
				rd.create();
				rd.show();
				break;
			case BUY_GAME_ERROR:
				buy_dialog.dismiss();
				handlerExceptionMessage((String) msg.obj);
				break;

			default:
				break;
			}
		}

	};

	private class BuyGameTaks extends AsyncTask<GameInfor, Void, Integer> {
		@Override
		protected void onPostExecute(Integer result) {
			if (buy_dialog != null) {
				buy_dialog.dismiss();
			}

			// 100 means the game was bought; 200 means a failure that was already reported through
			// mBuyGameHandler.
			if (100 == result) {
				Toast.makeText(mCon,
						mCon.getString(R.string.buy_game_success), Toast.LENGTH_LONG)
						.show();
				// 更新购买游戏列表
				UserCenterUtil ucu = new UserCenterUtil(mCon);
				ucu.setUserMoney(null);
				ucu.setUserBuyList();
				Message msg = Message.obtain();
				msg.what = 1100;
				// setHandler must have been called before a purchase succeeds, as the success path
				// posts here.
				handler.sendMessage(msg);
			}

			super.onPostExecute(result);
		}

		@Override
		protected Integer doInBackground(GameInfor... params) {
			GameInfor buyGame = params[0];
			double balance = 0;
			// One Message per task; each path sends it at most once before returning.
			Message error_msg = new Message();

			try {
				// 刷新余额
				mBuyGameHandler.sendEmptyMessage(BUY_GAME_REFRESH_BALANCE);
				// A MyException here stops the task before any purchase is tried, and its message
				// is toasted.
				balance = PayInfo.refreshBalance(mCon, mUserName);
			} catch (MyException e) {
				error_msg.what = BUY_GAME_REFRESH_BALANCE_ERROR;
				error_msg.obj = e.getMessage();
				mBuyGameHandler.sendMessage(error_msg);
				return 200;
			}

			// 余额是否足够
			if (balance >= buyGame.getRmb()) {
				// 足够 再执行购买游戏任务
				try {
					mBuyGameHandler.sendEmptyMessage(BUY_GAME);
					// The id passes through a string to an Integer. Casting the price to int drops
					// any fraction, so 9.5 is sent as 9.
					PayInfo.buyGame(mCon, mUserName,
							Integer.valueOf(buyGame.GetGameID() + ""),
							(int) buyGame.getRmb(), BUYGAME_TYPE);
				} catch (MyException e) {
					error_msg.what = BUY_GAME_ERROR;
					error_msg.obj = e.getMessage();
					mBuyGameHandler.sendMessage(error_msg);
					return 200;
				}
				return 100;
			} else {
				// 不足 弹窗提示充值
				double spread = (buyGame.getRmb() - balance);
				error_msg.what = BUY_GAME_BALANCE_LESS;
				error_msg.obj = spread;
				mBuyGameHandler.sendMessage(error_msg);
				return 200;
			}			
		}
		
	}
}
