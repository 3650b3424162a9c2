package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Xiaomi push SDK (not served by the registries): the app's push receiver. The
 * SDK broadcasts ACTION to the app's package with a message type and the message; onReceive hands
 * it to the matching callback (a register result goes to onReceiveRegisterResult, then to
 * onCommandResult like every command).
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String EXTRA_TYPE = "message_type";
	public static final String EXTRA_MESSAGE = "key_message";
	public static final int TYPE_COMMAND = 1;
	public static final int TYPE_NOTIFICATION_ARRIVED = 2;
	public static final int TYPE_NOTIFICATION_CLICKED = 3;
	public static final int TYPE_PASS_THROUGH = 4;

	@Override
	public void onReceive(Context context, Intent intent) {
		Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
		switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
			case TYPE_COMMAND:
				MiPushCommandMessage command = (MiPushCommandMessage) message;
				if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
					onReceiveRegisterResult(context, command);
				}
				onCommandResult(context, command);
				break;
			case TYPE_NOTIFICATION_ARRIVED:
				onNotificationMessageArrived(context, (MiPushMessage) message);
				break;
			case TYPE_NOTIFICATION_CLICKED:
				onNotificationMessageClicked(context, (MiPushMessage) message);
				break;
			case TYPE_PASS_THROUGH:
				onReceivePassThroughMessage(context, (MiPushMessage) message);
				break;
		}
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}
}
