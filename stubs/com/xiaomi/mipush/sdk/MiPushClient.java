/*
 * Answers each command on the device without a push server, broadcasting the result to the app's
 * own receiver. The registration id is derived from the app id, key and package, so the same three
 * always give the same id, unlike the SDK, whose id comes from its server.
 */
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi push SDK's client (not served by the registries; its push server is not
 * rebuilt). It answers locally: register keeps a registration id made from the app id, key and
 * package; each command's result is broadcast to the app's push receiver (PushMessageReceiver.ACTION,
 * for holders of the app's MIPUSH_RECEIVE permission); pause and resume set the accept time to
 * none and to the whole day; clearNotification cancels the notifications posted under
 * NOTIFICATION_TAG.
 */
public class MiPushClient {
	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SET_ALIAS = "set-alias";
	public static final String COMMAND_UNSET_ALIAS = "unset-alias";
	public static final String COMMAND_SET_ACCOUNT = "set-account";
	public static final String COMMAND_UNSET_ACCOUNT = "unset-account";
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
	public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

	/** The tag of the notifications that push messages post. */
	public static final String NOTIFICATION_TAG = "mipush";

	private static final long ERROR_INVALID_APP = 70000001L;
	private static final String PREFS = "mipush_client";
	private static final String KEY_REG_ID = "reg_id";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void answer(Context context, String command, long resultCode, String reason, String... arguments) {
		Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_COMMAND);
		intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE,
				new MiPushCommandMessage(command, new ArrayList<String>(Arrays.asList(arguments)), resultCode, reason));
		context.sendBroadcast(intent, context.getPackageName() + ".permission.MIPUSH_RECEIVE");
	}

	public static void registerPush(Context context, String appId, String appKey) {
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
			answer(context, COMMAND_REGISTER, ERROR_INVALID_APP, "invalid app id or app key");
			return;
		}
		String regId = UUID.nameUUIDFromBytes((appId + "/" + appKey + "/" + context.getPackageName())
				.getBytes(StandardCharsets.UTF_8)).toString();
		prefs(context).edit().putString(KEY_REG_ID, regId).commit();
		answer(context, COMMAND_REGISTER, ErrorCode.SUCCESS, null, regId);
	}

	public static void unregisterPush(Context context) {
		prefs(context).edit().remove(KEY_REG_ID).commit();
	}

	public static String getRegId(Context context) {
		return prefs(context).getString(KEY_REG_ID, null);
	}

	/**
	 * Alias, topic and accept-time commands succeed at once and keep nothing, and the category is
	 * ignored.
	 */
	public static void setAlias(Context context, String alias, String category) {
		answer(context, COMMAND_SET_ALIAS, ErrorCode.SUCCESS, null, alias);
	}

	public static void unsetAlias(Context context, String alias, String category) {
		answer(context, COMMAND_UNSET_ALIAS, ErrorCode.SUCCESS, null, alias);
	}

	public static void subscribe(Context context, String topic, String category) {
		answer(context, COMMAND_SUBSCRIBE_TOPIC, ErrorCode.SUCCESS, null, topic);
	}

	public static void unsubscribe(Context context, String topic, String category) {
		answer(context, COMMAND_UNSUBSCRIBE_TOPIC, ErrorCode.SUCCESS, null, topic);
	}

	public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
		answer(context, COMMAND_SET_ACCEPT_TIME, ErrorCode.SUCCESS, null,
				String.format("%02d:%02d", startHour, startMin), String.format("%02d:%02d", endHour, endMin));
	}

	public static void pausePush(Context context, String category) {
		setAcceptTime(context, 0, 0, 0, 0, category);
	}

	public static void resumePush(Context context, String category) {
		setAcceptTime(context, 0, 0, 23, 59, category);
	}

	public static void clearNotification(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification notification : manager.getActiveNotifications()) {
			if (NOTIFICATION_TAG.equals(notification.getTag())) {
				manager.cancel(NOTIFICATION_TAG, notification.getId());
			}
		}
	}

	public static void clearNotification(Context context, int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFICATION_TAG, id);
	}
}
