/*
 * Posts and removes status-bar notifications through the system NotificationManager, keyed by an
 * integer id. On API 26 and above, each post first registers one low-importance channel and then
 * builds against it. Older versions use the builder that takes no channel. A missing manager makes
 * both calls do nothing.
 */
package com.ralleria.app.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.ralleria.app.R;

/**
 * 通知栏提示
 */
public class NotificationUtil {

	private static final String CHANNEL_ID = "app_task";

	/**
	 * 显示一条简单通知
	 * @param id 通知ID, a later one with the same id replaces it
	 * @param ticker 状态栏滚动文字
	 * @param ongoing 进行中 (cannot be swiped away)
	 * @param autoCancel 点击后消失
	 */
	@SuppressWarnings("deprecation")
	public static void notifySimpleNotifycation(Context context, int id, String ticker, String title,
			String content, boolean ongoing, boolean autoCancel) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null)
			return;
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// The channel is named after the title of the notification that registers it. Creating
			// a channel whose id already exists does not add a second one, so calling this on
			// every post is harmless.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.icon)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(content)
				.setOngoing(ongoing)
				.setAutoCancel(autoCancel)
				.setWhen(System.currentTimeMillis());
		// Posting again with the same id updates the shown notification in place.
		manager.notify(id, builder.build());
	}

	/**
	 * Removes whatever was posted under this id; an id with nothing posted does nothing.
	 */
	public static void cancellNotification(Context context, int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null)
			manager.cancel(id);
	}
}
