/*
 * Runs one recharge payment. onPreExecute shows a progress dialog when the secure-pay helper
 * detects its payment component and cancels the task otherwise. doInBackground builds an order and
 * passes it with mHandler to MobileSecurePayer, and onPostExecute shows an error dialog for every
 * code but 100. The payment result later reaches mHandler on the main thread, which parses it,
 * shows the outcome, awards points through addpoint on success and reports the status through
 * notifyServer. The progress dialog is shared by all these stages and is closed through
 * closeProgress.
 */
package com.melvetro.gc.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

import com.melvetro.gc.pay.net.AlipayCreateOrderUtils;
import com.melvetro.gc.pay.net.MyException;
import com.melvetro.gc.pay.net.PayInfo;
import com.melvetro.gc.pay.utils.BaseHelper;
import com.melvetro.gc.pay.utils.MobileSecurePayHelper;
import com.melvetro.gc.pay.utils.MobileSecurePayer;
import com.melvetro.gc.pay.utils.OrderInfo;
import com.melvetro.gc.pay.utils.ResultChecker;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.game.gc.R;
import com.privaria.easyplay.service.EasyPlayService;

class RechargeTaks extends AsyncTask<RechargeActivity.PayMessage, Void, TaskMessage> {
	
	/**
	 * Status codes passed to notifyServer; only non-success codes are added to the notify URL.
	 */
	static final String VEE_SUCCESS_STATUS = "2";
	static final String VEE_ERROR_STATUS = "1";
	static final String VEE_CANCEL_STATUS = "9";//用户取消
	static final String ALIPAY_CANCEL_STATUS = "6001";
	private Dialog mProgress = null;
	private Activity mActivity;
	private int points;
    private MobileSecurePayHelper mspHelper;
    interface HandleRechargeMessage {
    	void handleMessage(Message msg);
    }

	RechargeTaks(Activity con) {
		mActivity = con;
        mspHelper = new MobileSecurePayHelper(con);
		AlertDialog.Builder customBuilder = new AlertDialog.Builder(con);
		customBuilder.setMessage(R.string.recharge_ing);
		mProgress= customBuilder.create();
	}

	@Override
	protected void onPostExecute(TaskMessage result) {
		// Code 100 means the order reached the payer, so the progress dialog stays up until
		// mHandler closes it.
		int errorCode = result.errorcode;
		switch (errorCode) {
		case 100:
			break;
		default:
			if (mProgress != null) {
				mProgress.dismiss();
			}
			if (!mActivity.isFinishing()){
				BaseHelper.showDialog(mActivity, mActivity
						.getString(R.string.dialogTitle),
						result.errorMessage,
						android.R.drawable.ic_dialog_alert);
			}
			break;
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
        // A task cancelled here never delivers a result to onPostExecute; AsyncTask calls
        // onCancelled instead.
        if( mspHelper.detectMobile_sp()){
            // Dismissing first clears an earlier showing of the same dialog before it is shown
            // again.
            closeProgress();
    		mProgress.show();
        }else{
            this.cancel(true);
        }		
	}

	@Override
	protected TaskMessage doInBackground(RechargeActivity.PayMessage... params) {
		// Only the first PayMessage is used.
		RechargeActivity.PayMessage msg = params[0];
		TaskMessage taskMessage = new TaskMessage();
		if (!checkInfo()) {
			taskMessage.errorcode = 201;
			taskMessage.errorMessage= mActivity.
					getResources().getString(R.string.partner_error);
		} else{
			try {
				OrderInfo order = AlipayCreateOrderUtils.createRechargeOrder(mActivity, msg.money, msg.name);
				MobileSecurePayer msp = new MobileSecurePayer();
				// The payment outcome arrives later as a Message to mHandler, not through this
				// return value.
				boolean bRet = msp.pay(order, mHandler, 1, mActivity);
				if (bRet) {
					taskMessage.errorcode = 100;
				}else{
					taskMessage.errorcode = 200;
					taskMessage.errorMessage = mActivity.
							getResources().getString(R.string.recharge_ing);
					
				}
			} catch (MyException e) {
				taskMessage.errorcode = 300;
				taskMessage.errorMessage = e.getMessage();
			}
		}
		return taskMessage;
	}
	
    /**
     * Fails only when the partner or seller string is empty; doInBackground then reports code 201.
     */
    private boolean checkInfo() {
        String partner = "YOUR_PARTNER_ID";
        String seller = "YOUR_SELLER_ID";
        if (partner == null || partner.length() <= 0 || seller == null || seller.length() <= 0 )
        {
            return false;
        }
        return true;
    }
    
    /**
     * Any exception from dismiss is printed and dropped, so this can be called in any stage.
     */
    void closeProgress(){
    	try {
			if (mProgress != null) {
				mProgress.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * The WebView is created on the calling thread, the URL is built on a worker thread, and
     * loading is posted back to the UI thread.
     */
    private void notifyServer(final String status,final String outTradeno,final double money){
    	final WebView mSuccessWebView = new WebView(mActivity);
    	new Thread(){
    		public void run() {
    			String url = null;
				try {
					url = PayInfo.getRechargetSuccessNotifyUrl(mActivity, outTradeno, money);
					// Success ("2") sends the bare URL; for example status "9" adds "&status=9".
					if (status != null && !status.equals("2")) {
						url += "&status=" + status;
					}
				} catch (MyException e) {
					e.printStackTrace();
				}
    			final String loadUrl = url;
    			mActivity.runOnUiThread(() -> mSuccessWebView.loadUrl(loadUrl));
				
    		};
    	}.start();
    }
    
	/**
	 * The service call runs on a worker thread and stores its result in the shared points field,
	 * then signals handler with what 0 so the result is shown on the main thread. When the call
	 * throws, nothing is sent.
	 */
	void addpoint(final String name,final int rechargeValue) {
		new Thread(){
			public void run() {
				try{
					final EasyPlayService  eps=EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);

					points = eps.addPayIntegral(name, rechargeValue);

					handler.sendEmptyMessage(0);
				}catch(Exception e)
				{     											

				}
			}
			
			
		}.start();


	}
	
    /**
     * The no-argument Handler binds to the looper of the thread that builds this task, so the task
     * must be created on the main thread.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message m)
        { 
			switch (m.what) {
			case 0:
				Toast.makeText(mActivity.getApplicationContext(), 
						mActivity.getResources().getString(MyApplication.getNewId("string", "wf_rechargesuccess"))+points   ,//充值成功 获得积分为
						Toast.LENGTH_SHORT).show();
				
				
				
				String oldpoint =UserPreferenceUtil.getStringPref(mActivity, "point", "0");
				// Adds the new points to the stored total, for example a stored "30" plus 20
				// points saves "50".
				UserPreferenceUtil.setStringPref(mActivity, "point", points+ Integer.valueOf(oldpoint) +"");
				break;
			}
        }
    };
	
	/**
	 * Expects an OrderInfo in msg.obj carrying the raw result string, trade number and amount.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				OrderInfo backObj = (OrderInfo) msg.obj;
				String strRet = backObj.errorMsg;
				String outTradeno = backObj.outTradeno;
				double money = backObj.money;
				String status = null;
				switch (msg.what) {
				case 1: 
				{
					closeProgress();
					try {
						String memo = "";
						String resultStatus = "";
						
						// For "resultStatus={6001};memo={cancelled};result={}" this yields
						// resultStatus "6001" and memo "{cancelled}", which becomes "cancelled"
						// once the braces are stripped. When a marker is absent, substring throws
						// and the catch below shows recharge_fail_control.
						String prex = "resultStatus={";
						int imemoStart = strRet.indexOf(prex);
						imemoStart += prex.length();
						int imemoEnd = strRet.indexOf("};memo=");
						resultStatus = strRet.substring(imemoStart, imemoEnd);
						
						prex = "memo=";
						imemoStart = strRet.indexOf(prex);
						imemoStart += prex.length();
						imemoEnd = strRet.indexOf(";result=");
						memo = strRet.substring(imemoStart, imemoEnd);
						
						
						// Braces are stripped only when both are present.
						if (memo.indexOf("{")!=-1 && memo.indexOf("}")!=-1) {
							try {
								memo = memo.substring(memo.indexOf("{")+1,memo.indexOf("}") );
							} catch (NullPointerException e) {
								e.printStackTrace();
							}catch (IndexOutOfBoundsException e) {
								e.printStackTrace();
							}
						}
						
						// Success is decided by ResultChecker over the whole string, not by the
						// parsed resultStatus.
						ResultChecker resultChecker = new ResultChecker(strRet);

						if (resultChecker.isPayOk()) {
							Toast.makeText(mActivity, mActivity.getString(R.string.recharge_success), 0).show();
							status = VEE_SUCCESS_STATUS;
						} else if(memo == null || "".equals(memo)){
							// A failure with an empty memo returns without showing any dialog.
							return ;
						}else{
							BaseHelper.showDialog(mActivity, mActivity
									.getString(R.string.dialogTitle),
									memo,
									R.drawable.pay_dialog_info);
							status = VEE_ERROR_STATUS;
							// A resultStatus of "6001" turns the failure into the cancel status
							// "9".
							if (ALIPAY_CANCEL_STATUS.endsWith(resultStatus)) {
								status = VEE_CANCEL_STATUS;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(mActivity, mActivity
								.getString(R.string.dialogTitle),
								mActivity.getString(R.string.recharge_fail_control),
								R.drawable.pay_dialog_info);
						status = VEE_ERROR_STATUS;
					}finally{
						if (status.equals(VEE_SUCCESS_STATUS)) {
        					String name = UserPreferenceUtil.getStringPref(
        							mActivity,"username","");
        					// Points are awarded on the integer part of the amount, so 10.5 gives
        					// 10; the user name falls back to "" when none is stored.
        					addpoint(name,(int)money);
						}
						notifyServer(status,outTradeno,money);
					}

				}
					break;
				default: {
					closeProgress();
					// Any other message code shows the raw result string as is.
					BaseHelper.showDialog(mActivity, mActivity.getString(R.string.dialogTitle), strRet,
							R.drawable.pay_dialog_info);
					if (status.equals(VEE_SUCCESS_STATUS)) {
    					String name = UserPreferenceUtil.getStringPref(
    							mActivity,"username","");
    					addpoint(name,(int)money);
					}
					notifyServer(status,outTradeno,money);
				}
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
