/*
 * Stand-in for the maker's XMPP-RPC client library (com.privaria.xmpp), which cannot be had. Each
 * call goes to the backend stand-in (com.privaria.easyplay.server.EasyPlayBackend) in this JVM;
 * notices the backend pushes to this client's jid reach the callback set with setMsgCallBack.
 */
package com.privaria.xmpp;

import android.content.Context;

import com.privaria.easyplay.bean.ActivityNotification;
import com.privaria.easyplay.server.BackendHttpServer;
import com.privaria.easyplay.server.EasyPlayBackend;
import com.privaria.easyplay.service.EasyPlayService;

public class XMPPTransportSE {

	private static int connections;

	/** Static, so it outlives reconnects: the app sets it once. */
	private static MessageCallback msgCallBack;

	private final String jid;

	/** 连接并登录到服务器 EasyPlayService.SERVER_ADDRESS,资源名为渠道号 */
	public XMPPTransportSE() {
		BackendHttpServer.start();
		synchronized (XMPPTransportSE.class) {
			connections++;
			// Each new transport gets a fresh jid counted across all instances in this class
			// loader (gc1, then gc2, and so on), so a reconnect never reuses the last one.
			jid = "gc" + connections + "@" + EasyPlayService.SERVER_ADDRESS + "/"
					+ EasyPlayService.channel;
		}
		EasyPlayBackend.connect(jid, new MessageCallback() {
			public void handleMsg(ActivityNotification notification) {
				if (msgCallBack != null) {
					msgCallBack.handleMsg(notification);
				}
			}

			public void handleMsg(String message) {
				if (msgCallBack != null) {
					msgCallBack.handleMsg(message);
				}
			}
		});
	}

	public boolean isConnected() {
		// This is a fixed true in this stub, because the backend runs in the same JVM and there is
		// no link that could drop.
		return true;
	}

	public String getJid() {
		return jid;
	}

	/** 远程调用,阻塞到服务器应答;params 可为 null */
	public Object call(String method, Object[] params) {
		// the web side answers from the state of the backend that this call reaches
		BackendHttpServer.start();
		return EasyPlayBackend.call(method, params);
	}

	public static void setMsgCallBack(MessageCallback callBack, Context context) {
		// Context is ignored in this stub. The callback is only stored, and the forwarding
		// listener of each connection reads it at the time a notice arrives.
		msgCallBack = callBack;
	}
}
