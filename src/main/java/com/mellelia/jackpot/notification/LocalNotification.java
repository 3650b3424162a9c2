package com.mellelia.jackpot.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class LocalNotification
{
	/**
	 * ローカルプッシュ通知予約(繰り返しない時)
	 * @param  id 通知ID(繰り返しが無いので、同一アプリ内でユニーク ID)
	 * @param  title 通知のタイトル(中心付近に表示される)
	 * @param  message 通知の内容(中心付近に表示される)
	 * @param  delaySeconds 通知されるまでの時間(秒)
	 * @param  soundName サウンド名(*.caf or NULL. NULLはデフォルトサウンド)
	 * @param  keys ユーザー情報のキー
	 * @param  values ユーザー情報の値
	 * @return true:予約成功、もしくはtrueの場合(それ以外は失敗)
	 */
	public static boolean setNotification(
		final int id, final String title, final String message, final int delaySeconds,
		final String soundName, final String[] keys, final String[] values)
	{
		// Cancelling first means reusing an id replaces the earlier alarm and stored data instead
		// of leaving a duplicate.
		cancel(id);

		// 時間
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// A delay of 90 seconds at 10:59:00 gives 11:00:30; only weekday, hour, minute and second
		// are stored, so the date itself is dropped.
		calendar.add(Calendar.SECOND, delaySeconds);

		// リマインダ登録
		boolean ok = true;
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		// The alarm is started only after the data is saved; on a failed save nothing is scheduled
		// and false is returned.
		boolean saveResult = NotificationUtil.saveNotificationData(
			context, id, title, message, calendar.get(Calendar.DAY_OF_WEEK), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), soundName, false, keys, values);
		if (saveResult) {
			// アラーム設定
			TimerNotificationService.startAlarm(context, id);
		}
		else {
			ok = false;
		}

		return ok;
	}

	/**
	 * ローカルプッシュ通知予約(繰り返し)
	 * @param  id 通知ID
	 * @param  title 通知のタイトル(中心付近に表示される)
	 * @param  message 通知の内容(中心付近に表示される)
	 * @param  dayOfWeek リマインダを繰り返す曜日
	 * @param  hour  リマインダを繰り返す時間(24時間表記)
	 * @param  minutes リマインダを繰り返す時間(分単位)
	 * @param  soundName サウンド名(*.caf or NULL. NULLはデフォルトサウンド)
	 * @param  keys ユーザー情報のキー
	 * @param  values ユーザー情報の値
	 * @return true:予約成功、もしくはtrueの場合(それ以外は失敗)
	 */
	public static boolean setLocalNotificationRepeatable(
		final int id, final String title, final String message,
		final int dayOfWeek, final int hour, final int minutes, final String soundName,
		final String[] keys, final String[] values)
	{
		cancel(id);

		// リマインダ登録
		boolean ok = true;
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		// Second is always 0 for repeating reminders, so they fire on the minute.
		boolean saveResult = NotificationUtil.saveNotificationData(
			context, id, title, message, dayOfWeek, hour, minutes, 0, soundName, true, keys, values);
		if (saveResult) {
			// アラーム設定
			TimerNotificationService.startAlarm(context, id);
		}
		else {
			ok = false;
		}

		return ok;
	}

	/**
	 * 指定したIDのローカルプッシュ通知をキャンセルする
	 * @param  id 通知ID
	 */
	public static void cancel(final int id)
	{
		Context context = UnityPlayer.currentActivity.getApplicationContext();

		// 通知情報を取得
		NotificationData notificationData = NotificationUtil.getNotificationData(context, id);
		// Ids with no stored data are ignored, so cancelling an unknown id does nothing.
		if (notificationData != null) {
			// PendingIntentを取り出す
			PendingIntent pendingIntent = NotificationUtil.getPendingIntent(context,
				NotificationUtil.getNotificationIntent(context, notificationData.isRepeat()), id, notificationData.isRepeat());
			// アラーム削除設定
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pendingIntent);
			// 通知情報を削除
			boolean ok = NotificationUtil.removeNotificationData(context, id);
			if (!ok) {
				Log.e("remove notification data fail.");
			}
		}
	}

	/**
	 * すべてのローカルプッシュ通知をキャンセルする
	 */
	public static void cancelAll()
	{
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		// 手動で管理しているすべてのIDをキャンセル
		// 内部で動いているAlarmManagerもキャンセルされる
		String[] notificationIds = NotificationUtil.getNotificationIds(context);
		if (notificationIds != null) {
			for (String id : notificationIds) {
				// Stored ids are decimal strings; a non-numeric entry would throw
				// NumberFormatException here.
				cancel(Integer.valueOf(id));
			}
			// すべてのデータを削除(通知IDセット)
			NotificationUtil.removeAllNotificationIds(context);
		}
	}
}
