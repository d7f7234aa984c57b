/*
 * Runs the account operations of the user center on new background threads against EasyPlayService
 * and reports each outcome as a Message code to the caller's Handler through send, so results
 * arrive on whatever thread that Handler belongs to. The shared state is the preference file
 * behind UserPreferenceUtil. A successful login writes the name, password and online flag there,
 * then saveUserInfor copies the fetched User into it and setUserBuyList stores the purchased list.
 * getUserInfor reads the same keys back, so a key renamed on one side must be renamed on the
 * other.
 */
package com.melvetro.gc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.privaria.easyplay.bean.v1_9_3.User;
import com.privaria.easyplay.bean.v1_9_3.UserBuyItem;
import com.privaria.easyplay.service.EasyPlayService;
import com.privaria.usertraffic.app.UserTrafficSDK;

import org.json.JSONObject;

import java.util.List;
import java.util.Random;

/**
 * 用户中心：注册、登录、注销、绑定手机和邮箱、修改密码、用户信息存取。
 * 网络操作都在后台线程中进行，结果以消息码发给调用者的Handler：
 * 登录 20成功 21失败 23无此账号 24密码错误 25账号停用 40网络错误，成功后再发 0已取得用户信息 / 1未取得；
 * 注册 10成功 11用户名已存在 12长度不够 13系统错误 14用户名不合法；
 * 绑定手机 60无此用户 61已绑定 62号码已被使用 63失败 64成功（obj为号码）；
 * 绑定邮箱 70无此用户 71已绑定 72邮箱已被使用 73失败 74成功（obj为邮箱）；
 * 修改密码 80成功（obj为新密码） 81失败；注销 30成功 31失败；余额 50。
 */
public class UserCenterUtil {
	// 服务器登录应答：24位为会话id，"1"无此账号，"2"密码错误，"3"账号停用
	private static final String LOGIN_NO_USER = "1";
	private static final String LOGIN_WRONG_PASS = "2";
	private static final String LOGIN_STOPPED = "3";
	// 注册应答："3"用户名已存在
	private static final String REGISTER_EXIST = "3";
	// 绑定手机/邮箱、修改密码的成功码
	private static final int FLAG_OK = 8;

	/**
	 * Holds the first object built by getInstance; later calls return it whatever Context they
	 * pass.
	 */
	private static UserCenterUtil instance;
	/**
	 * Application context, so the object kept in the static instance holds no Activity.
	 */
	private Context mContext;

	public UserCenterUtil(Context context) {
		mContext = context.getApplicationContext();
	}

	public static UserCenterUtil getInstance(Context context) {
		if (instance == null) {
			instance = new UserCenterUtil(context);
		}
		return instance;
	}

	/**
	 * 注册时推荐的用户名：wf加6位数字
	 */
	public static String getId() {
		// nextInt(900000) gives 0 to 899999, so the number always has six digits, 100000 to
		// 999999; a draw of 23456 gives "wf123456".
		return "wf" + (100000 + new Random().nextInt(900000));
	}

	/**
	 * Does nothing when handler is null, so every public method accepts a null handler and then
	 * runs without reporting.
	 */
	private static void send(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what, obj);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 用户登录
	 */
	public void userLogin(final String name, final String pass, final Handler handler) {
		login(name, pass, handler, false);
	}

	/**
	 * 启动时用保存的账号自动登录，返回该用户名；没有保存的账号时发21
	 */
	public String loginWhenLogo(Handler handler) {
		// These are the credentials that the last successful login saved; an empty name means
		// there is no saved account.
		String name = UserPreferenceUtil.getStringPref(mContext, "username", "");
		String pass = UserPreferenceUtil.getStringPref(mContext, "userpass", "");
		if (name.length() == 0) {
			send(handler, 21, null);
		} else {
			login(name, pass, handler, true);
		}
		// Returns at once, before the background login finishes; the name is empty exactly when 21
		// was sent.
		return name;
	}

	// quiet为true时所有失败都报21（启动页只处理20/21）
	private void login(final String name, final String pass, final Handler handler,
			final boolean quiet) {
		new Thread() {
			public void run() {
				EasyPlayService eps;
				String rst;
				try {
					eps = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
					rst = eps.userLogin(name, pass);
				} catch (Exception e) {
					e.printStackTrace();
					// An exception while getting the service or logging in means there is no
					// answer from the server: 40 normally, 21 in quiet mode.
					send(handler, quiet ? 21 : 40, null);
					return;
				}
				// Only a 24-character reply counts as success, and anything else, null included,
				// is a failure. Reply "2" gives 24 normally and 21 in quiet mode, and an unmapped
				// reply such as "9" gives 21 in both modes.
				if (rst == null || rst.length() != 24) {
					int what = 21;
					if (!quiet) {
						if (LOGIN_NO_USER.equals(rst)) {
							what = 23;
						} else if (LOGIN_WRONG_PASS.equals(rst)) {
							what = 24;
						} else if (LOGIN_STOPPED.equals(rst)) {
							what = 25;
						}
					}
					send(handler, what, null);
					return;
				}
				// Credentials and the online flag are written only after success, so a failed
				// attempt leaves the previous account's saved login as it was.
				UserPreferenceUtil.setStringPref(mContext, "username", name);
				UserPreferenceUtil.setStringPref(mContext, "userpass", pass);
				UserPreferenceUtil.setBooleanPref(mContext, "isonline", true);
				// 20 goes out before the profile is fetched, and the handler then receives 0 or 1
				// as a second message.
				send(handler, 20, null);
				// 取用户信息存入偏好
				try {
					User user = eps.getUserInfo(name);
					if (user != null) {
						// The login password replaces whatever the fetched User holds, so
						// saveUserInfor stores it under "userpass".
						user.setUserPwd(pass);
						saveUserInfor(user);
						// 已购游戏列表随登录的用户更新
						setUserBuyList();
						// setUserBuyList runs on its own thread, so 0 can arrive before "buylist"
						// is written.
						send(handler, 0, null);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached when getUserInfo returns null or throws; the login itself has still
				// succeeded and been saved.
				send(handler, 1, null);
			}
		}.start();
	}

	/**
	 * 注册
	 */
	public void registerUser(final String name, final String pass, final String nick,
			final String phone, final Handler handler) {
		// Checked on the calling thread before any network use. Both the name and the password
		// need at least six characters, so "abcde" gets 12. nick and phone are passed on as given.
		if (name == null || pass == null || name.length() < 6 || pass.length() < 6) {
			send(handler, 12, null);
			return;
		}
		// Checked after the length rule, so a short name that contains "@" reports 12, not 14.
		if (name.contains("@")) {
			send(handler, 14, null);
			return;
		}
		new Thread() {
			public void run() {
				try {
					User user = new User();
					user.setUserName(name);
					user.setUserPwd(pass);
					user.setName(nick);
					user.setTel(phone);
					String rst = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID)
							.registerUser(user);
					// Success is judged as in login, by a 24-character reply; any other reply
					// except "3", or an exception, becomes 13.
					if (rst != null && rst.length() == 24) {
						send(handler, 10, null);
					} else if (REGISTER_EXIST.equals(rst)) {
						send(handler, 11, null);
					} else {
						send(handler, 13, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					send(handler, 13, null);
				}
			}
		}.start();
	}

	/**
	 * 绑定手机，服务器应答{"BindFlag":N}：8成功 1无此用户 3已绑定 5号码已被使用
	 */
	public void bindPhone(final String name, final String phone, final Handler handler) {
		new Thread() {
			public void run() {
				// Stays 63 if the call throws, if the reply lacks BindFlag, or if the flag has a
				// value not mapped below.
				int what = 63;
				try {
					String rst = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID)
							.bindPhone(name, phone);
					// The reply must be a JSON object; a null or non-JSON reply throws and falls
					// back to 63.
					int flag = new JSONObject(rst).getInt("BindFlag");
					if (flag == FLAG_OK) {
						// Only on success is the phone written under "mobile", the key that
						// getUserInfor reads.
						UserPreferenceUtil.setStringPref(mContext, "mobile", phone);
						what = 64;
					} else if (flag == 1) {
						what = 60;
					} else if (flag == 3) {
						what = 61;
					} else if (flag == 5) {
						what = 62;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				send(handler, what, what == 64 ? phone : null);
			}
		}.start();
	}

	/**
	 * 绑定邮箱，服务器应答：8成功 1无此用户 3已绑定 5邮箱已被使用，其他为失败
	 */
	public void bindEmail(final String name, final String email, final Handler handler) {
		new Thread() {
			public void run() {
				// Same mapping as bindPhone, but the service returns the flag as an int directly.
				int what = 73;
				try {
					int ret = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID)
							.userBingEmail(name, email);
					if (ret == FLAG_OK) {
						UserPreferenceUtil.setStringPref(mContext, "email", email);
						what = 74;
					} else if (ret == 1) {
						what = 70;
					} else if (ret == 3) {
						what = 71;
					} else if (ret == 5) {
						what = 72;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				send(handler, what, what == 74 ? email : null);
			}
		}.start();
	}

	/**
	 * 修改密码，服务器应答8为成功
	 */
	public void modifyUserPwd(final String name, final String oldPass, final String newPass,
			final Handler handler) {
		new Thread() {
			public void run() {
				try {
					Integer ret = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID)
							.modifyUserPwd(name, oldPass, newPass);
					// ret is a boxed Integer, so null is ruled out before the comparison; null
					// ends in 81.
					if (ret != null && ret.intValue() == FLAG_OK) {
						// Keeps the saved password in step, so the next loginWhenLogo uses the new
						// one.
						UserPreferenceUtil.setStringPref(mContext, "userpass", newPass);
						send(handler, 80, newPass);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				send(handler, 81, null);
			}
		}.start();
	}

	/**
	 * 注销，服务器有应答即成功
	 */
	public void userLogout(final String name, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					String rst = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID)
							.userLogout(name);
					// Any non-null reply counts as success, and only then is "isonline" cleared;
					// the saved name and password stay in place.
					if (rst != null) {
						UserPreferenceUtil.setBooleanPref(mContext, "isonline", false);
						send(handler, 30, null);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				send(handler, 31, null);
			}
		}.start();
	}

	/**
	 * 从偏好取用户信息，未填的手机、邮箱、昵称为"未填写"
	 */
	public User getUserInfor() {
		// The localized placeholder is the default only for nick, mobile and email; saveUserInfor
		// never stores this text.
		String noData = mContext.getString(MyApplication.getNewId("string", "wf_personal_nodata"));
		User user = new User();
		user.setUserName(UserPreferenceUtil.getStringPref(mContext, "username", ""));
		user.setUserPwd(UserPreferenceUtil.getStringPref(mContext, "userpass", ""));
		user.setName(UserPreferenceUtil.getStringPref(mContext, "nick", noData));
		user.setSex(UserPreferenceUtil.getStringPref(mContext, "sex", ""));
		user.setTel(UserPreferenceUtil.getStringPref(mContext, "mobile", noData));
		user.setEmail(UserPreferenceUtil.getStringPref(mContext, "email", noData));
		user.setHeadPic(UserPreferenceUtil.getStringPref(mContext, "head", "0"));
		// id, age and point can be null on the returned User when the key is missing or its text
		// is not a number.
		user.setId(toInteger(UserPreferenceUtil.getStringPref(mContext, "id", null)));
		user.setAge(toInteger(UserPreferenceUtil.getStringPref(mContext, "age", null)));
		user.setIntegralValue(toInteger(UserPreferenceUtil.getStringPref(mContext, "point", null)));
		return user;
	}

	/**
	 * Returns null for null input, for text such as "12a", and for values outside int range,
	 * because Integer.valueOf throws NumberFormatException for the last two.
	 */
	private static Integer toInteger(String s) {
		try {
			return s == null ? null : Integer.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 用户信息存入偏好（空值和"未填写"的字段从偏好中去掉，用户名和密码除外）
	 */
	public void saveUserInfor(User user) {
		// Same placeholder as getUserInfor, so a User read from preferences and saved back does
		// not store the "not filled" text as data.
		String noData = mContext.getString(MyApplication.getNewId("string", "wf_personal_nodata"));
		putPref("username", user.getUserName(), noData);
		putPref("userpass", user.getUserPwd(), noData);
		putPref("nick", user.getName(), noData);
		putPref("sex", user.getSex(), noData);
		putPref("mobile", user.getTel(), noData);
		putPref("email", user.getEmail(), noData);
		putPref("head", user.getHeadPic(), noData);
		// Integers are stored as decimal strings, the form toInteger reads back; a null value
		// removes the key.
		putPref("id", user.getId() == null ? null : String.valueOf(user.getId()), noData);
		putPref("age", user.getAge() == null ? null : String.valueOf(user.getAge()), noData);
		putPref("point", user.getIntegralValue() == null ? null : String.valueOf(user.getIntegralValue()), noData);
	}

	/**
	 * Writes the value unless it is null or equals noData. Otherwise it removes the key, except
	 * for username and userpass, which keep their old values. So a null email deletes "email", but
	 * a null password leaves "userpass" as it was.
	 */
	private void putPref(String key, String value, String noData) {
		if (value != null && !value.equals(noData)) {
			UserPreferenceUtil.setStringPref(mContext, key, value);
		} else if (!"username".equals(key) && !"userpass".equals(key)) {
			// 新登录的账号没有的字段，不留前一账号的值
			UserPreferenceUtil.removePref(mContext, key);
		}
	}

	/**
	 * 取用户余额存入偏好"usermoney"，完成后发50
	 */
	public void setUserMoney(final Handler handler) {
		new Thread() {
			@SuppressWarnings("deprecation")
			public void run() {
				// A balance of zero or below is stored as 0. The int 0 is widened to double, so
				// -3.5 is written as "0.0".
				double result = UserTrafficSDK.getUserBalance();
				UserPreferenceUtil.setStringPref(mContext, "usermoney",
						String.valueOf(result > 0 ? result : 0));
				// 50 carries no value; the handler reads the balance from "usermoney".
				send(handler, 50, null);
			}
		}.start();
	}

	/**
	 * 取已购游戏列表，以JSON存入偏好"buylist"
	 */
	public void setUserBuyList() {
		new Thread() {
			public void run() {
				try {
					// Reads the name at the time the thread runs, so a call made after login sees
					// the newly saved "username".
					String name = UserPreferenceUtil.getStringPref(mContext, "username", "");
					List<UserBuyItem> list = EasyPlayService.getEasyPlayService(
							MyApplication.CHANNEL_ID).getUserBuyList(name);
					// A null list leaves any earlier "buylist" in place; otherwise the list is
					// stored as Gson JSON text.
					if (list != null) {
						UserPreferenceUtil.setStringPref(mContext, "buylist", new Gson().toJson(list));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
