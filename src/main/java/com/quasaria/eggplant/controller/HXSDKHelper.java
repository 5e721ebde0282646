package com.quasaria.eggplant.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * The chat helper singleton: created once at application start-up (see DemoHXSDKHelper), it keeps the
 * application context and the notifier that tells the user about new chat messages.
 */
public class HXSDKHelper {

	private static HXSDKHelper me;
	protected Context appContext;
	private HXNotifier notifier;

	protected HXSDKHelper() {
		// Each construction replaces the singleton. getInstance returns null before the first one.
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized void onInit(Context context) {
		// Keeps the application context, so no Activity is held.
		appContext = context.getApplicationContext();
		notifier = new HXNotifier();
		EMChatManager.getInstance().init(appContext);
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/** Whether one of the app's screens is in the foreground; the chat screens then show new messages themselves. */
	protected boolean isForeground() {
		return false;
	}

	public class HXNotifier {

		private static final String CHANNEL = "chat";
		private static final int NOTIFY_ID = 341;

		/** Puts up a system notification for a message received while the app is in the background. */
		public void onNewMsg(EMMessage message) {
			if (isForeground()) {
				return;
			}
			NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			// Notification channels are required from API 26 on. Creating an existing channel
			// again changes nothing.
			if (Build.VERSION.SDK_INT >= 26) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Chat", NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(appContext, CHANNEL);
			} else {
				builder = new Notification.Builder(appContext);
			}
			// Non-text messages show their type name in lower case, for example "[image]" or
			// "[voice]".
			String text = message.getType() == EMMessage.Type.TXT ? ((TextMessageBody) message.getBody()).getMessage()
					: "[" + message.getType().name().toLowerCase() + "]";
			Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
			builder.setSmallIcon(android.R.drawable.stat_notify_chat)
					.setContentTitle(appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()))
					.setContentText(text).setAutoCancel(true).setWhen(message.getMsgTime());
			// The launch intent can be null. The notification then only dismisses itself when
			// tapped.
			if (intent != null) {
				// FLAG_IMMUTABLE is mandatory when targeting API 31 or later.
				builder.setContentIntent(PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE));
			}
			// The id is fixed, so each new message replaces the previous notification instead of
			// adding another.
			manager.notify(NOTIFY_ID, builder.build());
		}
	}
}
