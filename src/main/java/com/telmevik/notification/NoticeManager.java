/*
 * Keeps one shared instance holding the Context from the first getInstance call, ignoring later
 * arguments. Cancel methods fetch the system NotificationManager from that Context to remove
 * notifications by id, by tag and id, or all; newLoad gives every Load that Context.
 */
package com.telmevik.notification;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 单例模式
 */
public class NoticeManager {
	public final Context context;

	private NoticeManager(Context context) {
		this.context = context;
	}

	private static NoticeManager instance;

	public static NoticeManager getInstance(Context context) {
		if (instance == null) {
			synchronized (NoticeManager.class) {
				// Rechecked under the lock so two threads that both saw null build only one
				// instance.
				if (instance == null) {
					instance = new NoticeManager(context);
				}
			}
		}
		return instance;
	}

	//获取一个新的任务
	public Load newLoad() {
		return new Load(context);
	}

	//根据指定的ID取消通知
	public void cancelNotification(int code) {
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE))
		.cancel(code);
	}

	//据指定TAG ID 取消通知
	public void cancelNotificationByTag(String tag, int code) {
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE))
		.cancel(tag, code);
	}

	//清空所有通知
	public void cancelAll2() {
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE))
		.cancelAll();
	}
}
