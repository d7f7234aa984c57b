/*
 * Calls a remote pay service to read a balance and account histories, confirm game-currency
 * exchanges and purchases, and fetch order ids, payment signatures and callback URLs. Every public
 * method builds a parameter map whose sign is the MD5 of the request fields joined with no
 * separators and ending in KEY. It sends the map through Android_SoapUtils.sendSoapReceiveData
 * under an operation name, then unwraps the reply with OrganizationJsonData.getJsonData into a
 * JSON array string. The first object's errorcode decides success; rows are then mapped into
 * beans, or one field is returned. All failures reach the caller as MyException, and a successful
 * balance query also broadcasts the new value.
 */
package com.melvetro.gc.pay.net;

import android.content.Context;
import android.content.Intent;

import com.melvetro.gc.pay.bean.BuyList;
import com.melvetro.gc.pay.bean.ExchangeList;
import com.melvetro.gc.pay.bean.RechargeBean;
import com.melvetro.gc.pay.utils.MD5;
import com.game.gc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayInfo {
	private static final String TAG = PayInfo.class.getSimpleName();
	private static final boolean DBG = true;
	private static final String ERROR_CODE = "errorcode";
	private static Context mContext;
	public static final String GAMECENTER_USERNAME = "gamecenter_username";
	public PayInfo(Context con) {
		mContext = con;
	}
	/**
	 * Every signed string ends with this value, so changing it changes the sign of every request
	 * the class sends.
	 */
	public static String KEY = "YOUR_SIGN_KEY";
	public static String tvmodel, tvmanufactory, tvproduct;
	/**
	 * Values sent as call_back to Getcallbackurl: the first by getRechargetNotifyUrl, the second
	 * by getRechargetSuccessNotifyUrl.
	 */
	private static final String RECHARGE_CALL_BACK_TYPE = "alipay";
	private static final String RECHARGE_SUC_CALL_BACK_TYPE = "game";
	public static final String BALANCE = "balance";
	/**
	 * Action of the broadcast sent after a successful balance query; its extras are keyed by
	 * BALANCE (a double) and GAMECENTER_USERNAME.
	 */
	public static final String BALANCE_CHANGE_BROADCAST = "com.andlisoft.station.game.net.balance.change";
	
	/**
	 * Queries the balance operation and returns the money field of the first array element,
	 * broadcasting it before returning.
	 */
	public static double refreshBalance(Context con,String userName) throws MyException {
		checkUserName(con, userName);
		// For user name player1 the signed string is player1 followed by KEY.
		String sign = MD5
				.getMD5(new StringBuilder().append(userName).append(KEY)
						.toString());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", userName);
		params.put("sign", sign);
		String mSoapString = Android_SoapUtils.sendSoapReceiveData(BALANCE, params,con);
		String mJsonString = OrganizationJsonData.getJsonData(mSoapString);

		// A null or empty unwrapped reply becomes MyException 900 with the accountError message
		// before any JSON parsing.
		if (null == mJsonString || mJsonString.length() < 1) {
			throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
					R.string.accountError));
		}
		JSONArray jsonArray;
		double balance;
		try {
			jsonArray = new JSONArray(mJsonString);
			// Its return value is ignored because any errorcode other than 100 already throws;
			// only an accepted reply goes on to the money lookup.
			checkError(con, jsonArray);
			balance = jsonArray.getJSONObject(0).getDouble("money");
		} catch (JSONException e) {
			throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
					R.string.parserJsonError));
		}
		// Reached only after parsing succeeded, so a failed query never sends a balance broadcast.
		refreshBalance(con,userName,balance);
		return balance;
	}
	/**
	 * Sends the balance-change intent through the given Context so any receiver registered for
	 * that action gets the balance and user name.
	 */
	private static void refreshBalance(Context con,String userName,double balance) {
		Intent it = new Intent(BALANCE_CHANGE_BROADCAST);
		it.putExtra(BALANCE, balance);
		it.putExtra(GAMECENTER_USERNAME, userName);
		con.sendBroadcast(it);
	}
	/**
	 * 用户账户充值历史记录，查询(chongzhi_log)
	 */
	public static ArrayList<RechargeBean> getRecharge_Log(Context con,
			String username) throws MyException {
		checkUserName(con, username);
		String sign = MD5.getMD5(new StringBuilder().append(username)
				.append(KEY).toString());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		params.put("sign", sign);
		String mSoapString = Android_SoapUtils.sendSoapReceiveData(
				"chongzhi_log", params,con);
		String mJsonString = OrganizationJsonData.getJsonData(mSoapString);
		if (null == mJsonString || mJsonString.length() < 1) {
			throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
					R.string.accountError));
		}
		try {
			ArrayList<RechargeBean> recharge_log = new ArrayList<RechargeBean>();
			JSONArray jsonArray = new JSONArray(mJsonString);
			RechargeBean recharege_param;
			// When the first element passes the check, every element, the first included, is
			// mapped into a RechargeBean.
			if (checkError(con, jsonArray)) {
				JSONObject json;
				for (int i = 0; i < jsonArray.length(); i++) {
					json = jsonArray.getJSONObject(i);
					recharege_param = new RechargeBean();
					// Each getter throws JSONException when its key is missing, so one incomplete
					// row fails the whole call with code 900 and no partial list is returned.
					recharege_param.user_id = json.getString("user_id");
					recharege_param.user_money = json.getDouble("user_money");
					recharege_param.change_time = json.getString("change_time");
					// change_desc is read as an int here, while getExchangeList reads the same key
					// as a string.
					recharege_param.change_desc = json.getInt("change_desc");
					recharege_param.order_id = json.getString("order_id");
					recharge_log.add(recharege_param);
				}
			}
			return recharge_log;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
					R.string.parserJsonError));
		}
	}
	/**
	 * app账户购买记录，查询(buy_list)
	 */
	public static ArrayList<BuyList> getBuyList(Context con, String username)
			throws MyException {
		checkUserName(con, username);
		String sign = MD5.getMD5(new StringBuilder().append(username)
				.append(KEY).toString());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		params.put("sign", sign);
		String mSoapString = Android_SoapUtils.sendSoapReceiveData(
				"buy_list", params,con);
		String mJsonString = OrganizationJsonData.getJsonData(mSoapString);
		if (null == mJsonString || mJsonString.length() < 1) {
			throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
					R.string.accountError));
		}
		// Same sign, empty-reply and row-mapping rules as getRecharge_Log; only the operation name
		// and bean fields differ.
		ArrayList<BuyList> retList = new ArrayList<BuyList>();
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(mJsonString);
			BuyList buylist_param;
			if (checkError(con, jsonArray)) {
				JSONObject json;
				for (int i = 0; i < jsonArray.length(); i++) {
					json = jsonArray.getJSONObject(i);
					buylist_param = new BuyList();
					buylist_param.log_id = json.getString("log_id");
					buylist_param.order_id = json.getString("order_id");
					buylist_param.order_amount = json
							.getDouble("order_amount");
					buylist_param.order_type = json.getString("order_type");
					// is_paid is required and read as an int; a missing or non-numeric value
					// aborts the call with code 900.
					buylist_param.is_paid = json.getInt("is_paid");
					retList.add(buylist_param);
				}
			}
			return retList;
		} catch (JSONException e) {
			throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
					R.string.parserJsonError));
		}
	}

	/**
	 * Judges a reply by its first element only and returns true when it is accepted; every other
	 * outcome throws.
	 */
	private static boolean checkError(Context con, JSONArray jsonData)
			throws MyException {
		try {
			// An empty array throws JSONException here, which becomes MyException 900 with the
			// parserJsonError message.
			JSONObject json = jsonData.getJSONObject(0);
			// A first element without errorcode is treated as a data row and accepted.
			if (json.has(ERROR_CODE)) {
				int error = json.getInt(ERROR_CODE);
				switch (error) {
				case 100:
					return true;
				case 301:
					throw new MyException(301, ExceptionMessage.getExceptionMsg(
							con, R.string.pay_signOrUNameError));
				case 302:
					throw new MyException(302, ExceptionMessage.getExceptionMsg(
							con, R.string.pay_signError));
				case 303:
					throw new MyException(303, ExceptionMessage.getExceptionMsg(
							con, R.string.pay_dataEmpty));

				// Unlisted codes keep their own number as the exception code but use the
				// unknownError message.
				default:
					throw new MyException(error, ExceptionMessage.getExceptionMsg(
							con, R.string.unknownError));
				}
			} else {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
					R.string.parserJsonError));
		}
	}

	/**
	 * A null or empty user name throws MyException 800, with the message read straight from
	 * resources instead of through ExceptionMessage.
	 */
	private static boolean checkUserName(Context con, String username)
			throws MyException {
		// Every method except getRechargetAlipaySign and the notify-URL lookups starts with this
		// check, so no request is sent without a user name.
		if (null == username || username.length() < 1)
			throw new MyException(800,
					con.getString(R.string.user_name_error));
		return true;
	}

	/**
	 * B币兑换记录查询(Exchange_list)
	 */
	public static ArrayList<ExchangeList> getExchangeList(Context con,
			String username) throws MyException {
		checkUserName(con, username);
		String sign = MD5.getMD5(new StringBuilder().append(username)
				.append(KEY).toString());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		params.put("sign", sign);
		String mSoapString = Android_SoapUtils.sendSoapReceiveData(
				"Exchange_list", params,con);

		String mJsonString = OrganizationJsonData.getJsonData(mSoapString);
		if (null == mJsonString || mJsonString.length() < 1)
			throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
					R.string.accountError));
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(mJsonString);
			boolean isNormal = checkError(con, jsonArray);
			if (!isNormal) {
				throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
						R.string.parserJsonError));
			}
			ArrayList<ExchangeList> exchange_list = new ArrayList<ExchangeList>();
			ExchangeList exchange_list_param;
			JSONObject json;
			for (int i = 0; i < jsonArray.length(); i++) {
				json = jsonArray.getJSONObject(i);
				exchange_list_param = new ExchangeList();
				exchange_list_param.user_id = json.getString("user_id");
				exchange_list_param.user_money = json.getDouble("user_money");
				exchange_list_param.change_time = json.getString("change_time");
				exchange_list_param.change_desc = json.getString("change_desc");
				// game_paid is optional; when absent, the bean keeps whatever default the
				// ExchangeList class gives it.
				if (json.has("game_paid"))
					exchange_list_param.game_paid = json.getInt("game_paid");
				exchange_list_param.order_id = json.getString("order_id");
				exchange_list.add(exchange_list_param);
			}
			return exchange_list;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
					R.string.parserJsonError));
		}
	}

	/**
	 * 游戏币兑换，确认。(game_exchange)
	 */
	public static int gameChange(Context con, String username, int gameid,
			double gameirmb) throws MyException {
		checkUserName(con, username);
		// For user name u, gameid 7 and gameirmb 2.5 the signed string is u72.5 followed by KEY; a
		// whole amount such as 10 appears as 10.0.
		String sign = MD5.getMD5(new StringBuilder().append(username)
				.append(gameid).append(gameirmb).append(KEY).toString());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		params.put("sign", sign);
		params.put("gameid", gameid);
		// The amount is sent as the same string that was signed, so the text the service receives
		// matches the digits inside the sign.
		params.put("gameirmb", new StringBuilder().append(gameirmb).toString());
		String mSoapString = Android_SoapUtils.sendSoapReceiveData(
				"game_exchange", params,con);
		String mJsonString = OrganizationJsonData.getJsonData(mSoapString);
		if (null == mJsonString || mJsonString.length() < 1)
			throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
					R.string.accountError));
		JSONArray jsonArray;
		int resultcode;
		try {
			jsonArray = new JSONArray(mJsonString);
			// checkError is not used here, so codes such as 301 or 302 are returned to the caller
			// as ints rather than thrown; only a missing errorcode or bad JSON throws code 900.
			resultcode = (int) jsonArray.getJSONObject(0).getInt(ERROR_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
					R.string.parserJsonError));
		}
		return resultcode;
	}

	/**
	 * 购买游戏收费内容，确认购买(buy_log)
	 */
	public static boolean buyGame(Context con, String username, int gameid,
			int irmb, int type) throws MyException {
		checkUserName(con, username);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		params.put("gameid", gameid);
		params.put("irmb", irmb);
		params.put("type", type);

		// The sign order is fixed by this builder, not by the map, whose HashMap order is
		// unspecified; user u, gameid 7, irmb 30 and type 1 give u7301 followed by KEY.
		String sign = MD5.getMD5(new StringBuilder().append(username)
				.append(gameid).append(irmb).append(type).append(KEY)
				.toString());
		params.put("sign", sign);
		String mSoapString = Android_SoapUtils.sendSoapReceiveData(
				"buy_log", params,con);
		String mJsonString = OrganizationJsonData.getJsonData(mSoapString);
		if (null == mJsonString || mJsonString.length() < 1)
			throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
					R.string.accountError));
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(mJsonString);
			checkError(con, jsonArray);
			// Any code other than 100 has already thrown in checkError; a first element without
			// errorcode passes checkError but then fails here with code 900.
			return jsonArray.getJSONObject(0).getInt("errorcode") == 100;
		} catch (JSONException e) {
			throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
					R.string.parserJsonError));
		}
	}

	/**
	 * 索取App外部订单号(getorderid)
	 */
	public static String getRechargetOutTradeNo(Context con, double irMB,
			String userName) throws MyException {
		checkUserName(con, userName);
		// For user u and irMB 5.0 the signed string is u5.0 followed by KEY, and irmb is sent as
		// 5.0.
		String sign = MD5.getMD5(new StringBuilder().append(userName)
				.append(irMB).append(KEY).toString());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", userName);
		params.put("irmb", new StringBuilder().append(irMB).toString());
		params.put("sign", sign);
		try {
			String mSoapString = Android_SoapUtils.sendSoapReceiveData("getorderid",
					params,con);
			String mJsonString = OrganizationJsonData.getJsonData(mSoapString);
			if (null == mJsonString || mJsonString.length() < 1) {
				throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
						R.string.accountError));
			}
			JSONArray jsonArray = new JSONArray(mJsonString);
			JSONObject json;
			json = jsonArray.getJSONObject(0);
			int resultcode = json.getInt(ERROR_CODE);
			// A non-100 code throws 900 with a literal message carrying the received code, for
			// example error:errorcode=303, rather than a resource string.
			if (resultcode != 100) {
				throw new MyException(900, "error:errorcode=" + resultcode);
			}
			String orderid = json.getString("orderid");
			return orderid;
		} catch (MyException e) {
			throw e;
		} catch (JSONException e) {
			throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
					R.string.parserJsonError));
		}
	}

	/**
	 * 获取支付宝sgin值(Getsgin)
	 */
	public static String getRechargetAlipaySign(Context con, String sourcestring)
			throws MyException {
		// No user-name check precedes this; a null sourcestring is appended by StringBuilder as
		// the text null and then sent.
		String sign = MD5.getMD5(new StringBuilder().append(sourcestring)
				.append(KEY).toString());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sourcestring", sourcestring);
		params.put("sign", sign);
		try {
			String mSoapString = Android_SoapUtils.sendSoapReceiveData("Getsgin",
					params,con);

			String mJsonString = OrganizationJsonData.getJsonData(mSoapString);
			if (null == mJsonString || mJsonString.length() < 1) {
				throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
						R.string.accountError));
			}
			JSONArray jsonArray = new JSONArray(mJsonString);
			JSONObject json;
			json = jsonArray.getJSONObject(0);
			int resultcode = json.getInt(ERROR_CODE);
			if (resultcode != 100) {
				throw new MyException(900, "error:errorcode=" + resultcode);
			}
			// The reply key is spelled aliapaysign, and the returned value is exactly what the
			// service sent under it.
			String aliapaysign = json.getString("aliapaysign");
			return aliapaysign;
		} catch (MyException e) {
			throw e;
		} catch (JSONException e) {
			throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
					R.string.parserJsonError));
		}
	}

	/**
	 * 根据APP外部订单号获取支付宝服务器回调地址
	 */
	public static String getRechargetNotifyUrl(Context con, String orderid,
			double iRMB) throws MyException {
		// Uses the first callback type constant; the success variant below differs only in the
		// call_back value, which is also part of the sign.
		return getRechargetNotifyUrl(con, orderid, iRMB, RECHARGE_CALL_BACK_TYPE);
	}

	public static String getRechargetSuccessNotifyUrl(Context con,
			String orderid, double iRMB) throws MyException {
		return getRechargetNotifyUrl(con, orderid, iRMB,
				RECHARGE_SUC_CALL_BACK_TYPE);
	}

	/**
	 * Does the shared Getcallbackurl request for both public variants and returns the callbackurl
	 * field of the first element.
	 */
	private static String getRechargetNotifyUrl(Context con, String orderid,
			double iRMB, String calltype) throws MyException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderid", orderid);
		params.put("iRMB", new StringBuilder().append(iRMB).toString());
		params.put("call_back", calltype);
		// For orderid A1, iRMB 5.0 and type game the signed string is A15.0game followed by KEY,
		// matching the iRMB string put in the map.
		String sign = MD5.getMD5(new StringBuilder().append(orderid)
				.append(iRMB).append(calltype).append(KEY).toString());
		params.put("sign", sign);
		try {
			String mSoapString = Android_SoapUtils.sendSoapReceiveData(
					"Getcallbackurl", params,con);
			String mJsonString = OrganizationJsonData.getJsonData(mSoapString);
			if (null == mJsonString || mJsonString.length() < 1) {
				throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
						R.string.accountError));
			}
			JSONArray jsonArray = new JSONArray(mJsonString);
			JSONObject json;
			json = jsonArray.getJSONObject(0);
			// A missing errorcode throws JSONException and becomes code 900 with parserJsonError;
			// a present code other than 100 throws 900 with the literal error text.
			int resultcode = json.getInt(ERROR_CODE);
			if (resultcode != 100) {
				throw new MyException(900, "error:errorcode=" + resultcode);
			}
			String callbackurl = json.getString("callbackurl");
			return callbackurl;
		} catch (MyException e) {
			throw e;
		} catch (JSONException e) {
			throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
					R.string.parserJsonError));
		}
	}
}
