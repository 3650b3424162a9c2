/*
 * Schedules stored notifications with AlarmManager and handles repeating ones when they fire.
 * startAlarm reads an ID's saved data and packs its fields into an intent. It then sets either a
 * weekly alarm aimed back at this service or a single alarm aimed at a broadcast receiver. When
 * the service receives an alarm, it removes data for one-shot entries. It then posts a system
 * notification if the app is in the background, or passes the extras to Unity.
 */
package com.mellelia.jackpot.notification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;
import java.util.TimeZone;

public class TimerNotificationService extends IntentService
{
    private static final String TAG = TimerNotificationService.class.getSimpleName();

    public TimerNotificationService()
    {
        super(TAG);
    }

    public static synchronized void startAlarm(Context context, int notificationId)
    {
        NotificationData data = NotificationUtil.getNotificationData(context, notificationId);
        // Nothing is scheduled when no valid data is stored for the ID.
        if (data == null)
            return;

        boolean isRepeat = data.isRepeat();
        Intent intent = NotificationUtil.getNotificationIntent(context, isRepeat);
        intent.putExtra(NotificationUtil.INTENT_KEY, true);
        intent.putExtra(NotificationUtil.INTENT_KEY_NOTIFICATION_ID, notificationId);
        intent.putExtra(NotificationUtil.INTENT_KEY_TITLE, data.getTitle());
        intent.putExtra(NotificationUtil.INTENT_KEY_MESSAGE, data.getMessage());
        intent.putExtra(NotificationUtil.INTENT_KEY_SOUND_NAME, data.getSoundName());
        intent.putExtra(NotificationUtil.INTENT_KEY_USER_INFO, data.getUserInfo());

        PendingIntent pendingIntent = NotificationUtil.getPendingIntent(context, intent,
                notificationId, isRepeat);

        // The target is the stored weekday and time in the current week; e.g. Monday 09:00:00
        // computed on a Wednesday lands in the past, so a one-shot alarm is skipped while a
        // repeating one moves to next Monday.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("JST"));
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.DAY_OF_WEEK, data.getDayOfWeek());
        calendar.set(Calendar.HOUR_OF_DAY, data.getHour());
        calendar.set(Calendar.MINUTE, data.getMinutes());
        calendar.set(Calendar.SECOND, data.getSecond());
        calendar.setTimeZone(TimeZone.getDefault());
        if (calendar.getTimeInMillis() < System.currentTimeMillis())
        {
            if (!isRepeat)
                return;

            calendar.add(Calendar.DAY_OF_MONTH, 7);
        }

        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // Repeating alarms fire every seven days from the first trigger.
        if (isRepeat)
        {
            // 繰り返し
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY * 7, pendingIntent);
        } else
        {
            // ワンタイム
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A missing ID extra reads as 0.
        int notificationId = intent.getIntExtra(NotificationUtil.INTENT_KEY_NOTIFICATION_ID, 0);
        String title = intent.getStringExtra(NotificationUtil.INTENT_KEY_TITLE);
        String message = intent.getStringExtra(NotificationUtil.INTENT_KEY_MESSAGE);
        String soundName = intent.getStringExtra(NotificationUtil.INTENT_KEY_SOUND_NAME);
        String userInfo = intent.getStringExtra(NotificationUtil.INTENT_KEY_USER_INFO);

        Context context = getApplicationContext();
        // One-shot data is removed once delivered, so TimerNotificationReceiver will not
        // reschedule it from the ID list.
        NotificationData data = NotificationUtil.getNotificationData(context, notificationId);
        if (data != null)
        {
            if (!data.isRepeat())
                NotificationUtil.removeNotificationData(context, notificationId);
        }
        // While in the background the user gets a status-bar notification; otherwise the extras go
        // straight to the running Unity scene.
        if (ActivityCallback.sInBackground)
        {
            NotificationUtil.notify(context, notificationId, title, message, soundName, userInfo);
        } else
        {
            Bundle extras = intent.getExtras();
            if (extras != null)
                UnityBridge.onReceiveNotification(extras);
        }
    }
}
