/*
 * Receives Mi push SDK callbacks and records the last successful command arguments and the topic
 * or alias of incoming messages in instance fields. Command results and message callbacks only
 * update these fields. The register result is also forwarded to Unity on the activity's UI thread
 * through PenguinActivity.getSelf(). That static is set only in PenguinActivity.onCreate, so a
 * register result relies on that activity having been created first.
 */
package com.telrezo.penguin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {

	/**
	 * Each field holds the value from the latest successful callback of its kind and is null until
	 * one arrives.
	 */
	private String mRegId;
	private String mAlias;
	private String mAccount;
	private String mTopic;
	private String mStartTime;
	private String mEndTime;

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.v("MiCommand", "onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// A missing or empty argument list gives null here; a one-element list sets cmdArg1 to
		// that element and leaves cmdArg2 null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		// Each branch stores its arguments only when the result code is SUCCESS, so a failed
		// command keeps the previous value.
		if (MiPushClient.COMMAND_REGISTER.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				mRegId = cmdArg1;
			} 
		} else if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				mAlias = cmdArg1;
			} 
		} else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				mAlias = cmdArg1;
			} 
		} else if (MiPushClient.COMMAND_SET_ACCOUNT.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				mAccount = cmdArg1;
			}
		} else if (MiPushClient.COMMAND_UNSET_ACCOUNT.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				mAccount = cmdArg1;
			}
		} else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				mTopic = cmdArg1;
			} 
		} else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				mTopic = cmdArg1;
			} 
		} else if (MiPushClient.COMMAND_SET_ACCEPT_TIME.equals(command)) {
			// The accept-time command is the only one here that reads two arguments, storing them
			// as start and end.
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			} 
		}
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		// A non-empty topic takes precedence, so a message carrying both a topic and an alias
		// updates only mTopic.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		} 
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		Log.v("MiCommand", "onReceiveRegisterResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Unlike onCommandResult, only the first argument is read because registration stores a
		// single id.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		if (MiPushClient.COMMAND_REGISTER.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				mRegId = cmdArg1;
				Log.v("MiCommand", "mregID is called. " + mRegId);
				
				// UnitySendMessage is marshalled to the UI thread; Unity's GameObject
				// "ThirdPlatformSupport" must have a method "MiPushRegisterResult" that matches
				// the exact strings "Suceed" and "Failed".
				PenguinActivity.getSelf().runOnUiThread(
	                new Runnable() {
	                    @Override
	                    public void run() {
	                    	UnityPlayer.UnitySendMessage("ThirdPlatformSupport", "MiPushRegisterResult", "Suceed");
		                }
		            }
		        );
				
			} else {
				
				PenguinActivity.getSelf().runOnUiThread(
	                new Runnable() {
	                    @Override
	                    public void run() {
	                    	UnityPlayer.UnitySendMessage("ThirdPlatformSupport", "MiPushRegisterResult", "Failed");
		                }
		            }
		        );
				
			} 
		}
	}

}
