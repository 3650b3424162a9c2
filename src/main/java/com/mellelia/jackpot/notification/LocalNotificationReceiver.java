/*
 * Handles a fired local-notification alarm by reading title, message, sound and user info from the
 * intent extras. A one-shot entry's stored data is removed first. If the app is in the background,
 * a system notification is posted; otherwise the extras go straight to Unity.
 */
package com.mellelia.jackpot.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LocalNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// 通知情報
		int id = intent.getIntExtra("jackpot_notification_id", 0);
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		String soundName = intent.getStringExtra("sound_name");
		String userInfo = intent.getStringExtra("user_info");

		// 繰り返しなしの場合、データを削除、繰り返しの場合は繰り返す
		NotificationData notificationData = NotificationUtil.getNotificationData(context, id);
		// A missing stored entry skips removal but still notifies; the id falls back to 0 when its
		// extra is absent.
		if (notificationData != null) {
			if (!notificationData.isRepeat()) {
				NotificationUtil.removeNotificationData(context, id);
			}
		}

		// The flag starts true and is cleared only in onResume, so alarms before the first resume
		// still post.
		if (ActivityCallback.sInBackground) {
			NotificationUtil.notify(context, id, title, message, soundName, userInfo);
		} else {
			// アプリ起動中にNative Activity経由で通知を受け取る
			// extrasに格納されている情報をUnityBridgeに送る
			Bundle extras = intent.getExtras();
			if (extras != null) {
				UnityBridge.onReceiveNotification(extras);
			}
		}
	}
}
