/*
 * Builds one reusable notification template in initNotification, with an icon, a custom
 * RemoteViews layout, auto-cancel and sound or vibration defaults. Each push then fills in the
 * template's sender and message text. initNotification must run before any push, because both push
 * methods do nothing while the template is null. General pushes either take a fresh id from a
 * static counter so each one stays, or post and cancel a fixed id. Chat pushes reuse one of two
 * fixed ids, so each new message replaces the previous one.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Vibrator;
import android.widget.RemoteViews;

import com.cn.tc.client.eetopin_merchant.R;

public class NotificationCenter {
	private NotificationManager manager;
	private Notification notification;
	private Context context;
	private static NotificationCenter mNotificationCenter;
	private final int RELEASE_NOTIFY_ID = 999999;
	private final int CHAT_NOTIFY_ID = 999998;
	private final int CHAT_AT_NOTIFY_ID = 999997;

	private static int notiflag = 0;

	public NotificationCenter(Context context) {
		this.context = context;
		manager = (NotificationManager) this.context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Later calls ignore their context argument and return the first instance created.
	 */
	public static NotificationCenter getInstance(Context context) {
		if (mNotificationCenter == null)
			mNotificationCenter = new NotificationCenter(context);
		return mNotificationCenter;
	}

	public void pushNotificaction(String tickerText, String from,
			String content, int type, PendingIntent pendingIntent) {
		if (null != notification) {
			// The same RemoteViews is edited in place, so the template keeps the last text until
			// the next push overwrites it.
			notification.contentView.setTextViewText(R.id.notify_from, from);
			notification.contentView.setTextViewText(R.id.notify_msg,
					ReplaceAllFace.getreplaceface(context, content));

			notification.tickerText = tickerText;
			// A null intent leaves the previous push's intent on the template.
			if (null != pendingIntent)
				notification.contentIntent = pendingIntent;

			// Type 0 stacks notifications under ids 0, 1, 2 and so on from the static counter;
			// type 1 posts under RELEASE_NOTIFY_ID and cancels it right away; any other type posts
			// nothing.
			if (type == 0)
				manager.notify(notiflag++, notification);
			else if (type == 1) {
				manager.notify(RELEASE_NOTIFY_ID, notification);
				manager.cancel(RELEASE_NOTIFY_ID);
			}
		}
	}

	public void pushChatNotificaction(String tickerText, String from,
			String content, PendingIntent pendingIntent, boolean isat) {
		if (null != notification) {
			notification.contentView.setTextViewText(R.id.notify_from, from);
			notification.contentView.setTextViewText(R.id.notify_msg,
					ReplaceAllFace.getreplaceface(context, content));

			notification.tickerText = tickerText;
			if (null != pendingIntent)
				notification.contentIntent = pendingIntent;
			// Mentions and plain chat messages keep separate slots, each new message replacing the
			// one before it in its slot.
			manager.notify(isat ? CHAT_AT_NOTIFY_ID : CHAT_NOTIFY_ID,
					notification);
		}
	}

	public void initNotification(int icon, boolean isSound, boolean isVibrate) {
		notification = new Notification();
		notification.icon = icon;

		RemoteViews layout = new RemoteViews(
				context.getPackageName(),
				R.layout.message_notify_layout);
		notification.contentView = layout;
		
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Each branch assigns defaults rather than combining flags, so the last check is what
		// yields DEFAULT_ALL when both are on; with neither on, defaults keeps the value from the
		// new Notification.
		if (isSound) {
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.audioStreamType = notification.DEFAULT_ALL;
		}
		if (isVibrate) {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		}
		if (isVibrate && isSound) {
			notification.defaults = Notification.DEFAULT_ALL;
		}
	}

	/**
	 * 没用到 用户手机震动
	 */
	private void Vibrator() {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = { 100, 200, 100, 200 }; // 停止 开启 停止 开启
		vibrator.vibrate(pattern, -1);// -1 表示不重复
	}
}
