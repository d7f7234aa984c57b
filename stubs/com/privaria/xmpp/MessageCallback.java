/*
 * Stand-in for the maker's XMPP-RPC client library (com.privaria.xmpp), which cannot be had: the
 * listener for notices that the server pushes to this client.
 */
package com.privaria.xmpp;

import com.privaria.easyplay.bean.ActivityNotification;

public interface MessageCallback {

	/** 服务器推送的通知(内容 "201" 为强制下线) */
	void handleMsg(ActivityNotification notification);

	/** 服务器推送的纯文本消息 */
	void handleMsg(String message);
}
