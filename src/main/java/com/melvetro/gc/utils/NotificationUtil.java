/*
 * Plain bean that pairs one ActivityNotification with a read flag; its setters and getters do no
 * checks. state defaults to false, meaning unread, until setState(true) is called.
 */
package com.melvetro.gc.utils;

import com.privaria.easyplay.bean.ActivityNotification;

/**
 * 一条系统消息及其已读状态（以JSON存在偏好"sysinfo"中）
 */
public class NotificationUtil {
	private ActivityNotification notification;
	// true为已读
	private boolean state;

	public ActivityNotification getNotification() {
		return notification;
	}

	public void setNotification(ActivityNotification notification) {
		this.notification = notification;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
}
