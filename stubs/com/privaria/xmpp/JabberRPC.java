/*
 * Stand-in for the maker's XMPP-RPC client library (com.privaria.xmpp), which cannot be had: holds
 * the session id of the last successful login.
 */
package com.privaria.xmpp;

public class JabberRPC {

	/** 登录成功后服务器返回的24位会话id */
	public static String sid;
}
