/*
 * Re-arms every stored notification alarm when this broadcast arrives, reading the ID list from
 * NotificationUtil and scheduling each ID through TimerNotificationService.startAlarm.
 */
package com.mellelia.jackpot.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimerNotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_PACKAGE_REPLACED)
                && !intent.getDataString().equals("package:" + context.getPackageName()))
        {// 自アプリ以外のアプリ置き換え
            return;
        }
        // IDs are stored as strings and parsed back to ints; with no stored list nothing is
        // scheduled.
        String[] notificationIds = NotificationUtil.getNotificationIds(context);
        if (notificationIds != null)
        {
            for (String notificationId : notificationIds)
                TimerNotificationService.startAlarm(context, Integer.valueOf(notificationId));
        }
    }
}
