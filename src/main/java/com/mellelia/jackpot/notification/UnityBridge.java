/*
 * Exposes static entry points for Unity script code and sends notification events back to it.
 * Scheduling and cancelling are handed to LocalNotification. Received or launch-time notifications
 * are turned from intent extras into one JSON string and delivered with UnitySendMessage to the
 * NotificationReceiver object. isEnabledNotificationByUser reads the notification app-op through
 * reflection.
 */
package com.mellelia.jackpot.notification;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityBridge
{
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    public static void cancelAllLocalNotifications()
    {
        LocalNotification.cancelAll();
    }

    public static void cancelLocalNotification(int notificationId)
    {
        LocalNotification.cancel(notificationId);
    }

    /**
     * Copies every extra into one JSON object, turning user_info into a nested object of string
     * values, e.g. a:1,b:2 becomes {"a":"1","b":"2"}; an extra whose put throws is left out.
     */
    private static String getJsonString(Bundle bundle)
    {
        JSONObject json = new JSONObject();
        JSONObject userInfo = new JSONObject();
        for (String key : bundle.keySet())
        {
            try
            {
                // ユーザー情報はバンドルにオブジェクトで詰め込めないのでキーと値を","と":"で区切ってくる
                // それをjava側でデータを切り出してjsonに変換
                if (NotificationUtil.INTENT_KEY_USER_INFO.equals(key))
                {
                    String values = bundle.get(key).toString();
                    String[] items = values.split(",");
                    // Only a string made entirely of commas splits to zero items; an empty string
                    // gives one empty item and so an empty object.
                    if (items.length == 0)
                    {
                        json.put(key, "");
                        continue;
                    }

                    for (String item : items)
                    {
                        String[] v = item.split(":");
                        // Items without a colon are skipped, and text after a second colon is
                        // dropped, e.g. c:1:2 stores c as 1.
                        if (v.length < 2)
                            continue;

                        userInfo.put(v[0], v[1]);
                    }
                    json.put(key, userInfo);
                    continue;
                }
                json.put(key, bundle.get(key));
            } catch (JSONException e)
            {
            }
        }

        return json.toString();
    }

    // android 4.4未満は制限できないのでdefaultはtrue
    public static boolean isEnabledNotificationByUser()
    {
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= 19)
        {
            // UnityPlayer.currentActivity must already be set when this is called.
            Context activity = UnityPlayer.currentActivity;
            ApplicationInfo aInfo = activity.getApplicationInfo();
            String pkgName = activity.getApplicationContext().getPackageName();
            int uid = aInfo.uid;
            try
            {
                Object appops = activity.getSystemService(Context.APP_OPS_SERVICE);
                Class<?> appopsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appopsClass.getMethod(CHECK_OP_NO_THROW,
                        int.class, int.class, String.class);
                // The field is static, so the object passed to get is ignored; any reflection or
                // invocation failure falls back to reporting notifications as enabled.
                Field opPostNotificationValue = appopsClass.getDeclaredField(OP_POST_NOTIFICATION);
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                // Notifications count as enabled only when the app-op mode is MODE_ALLOWED.
                ret = ((Integer) checkOpNoThrowMethod.invoke(appops, value, uid, pkgName)
                        == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e)
            {
                ret = true;
            }
        }
        return ret;
    }

    public static void onLaunchedWithNotification(Bundle bundle)
    {
        String message = getJsonString(bundle);
        UnityPlayer.UnitySendMessage("NotificationReceiver", "OnLaunchedWithNotification", message);
    }

    public static void onReceiveNotification(Bundle bundle)
    {
        String message = getJsonString(bundle);
        UnityPlayer.UnitySendMessage("NotificationReceiver", "OnReceiveNotification", message);
    }

    public static boolean setLocalNotification(int notificationId, String title, String message,
            int delaySeconds, String soundPath, String[] userInfoKey, String[] userInfoValue)
    {
        return LocalNotification.setNotification(notificationId, title, message, delaySeconds,
                soundPath, userInfoKey, userInfoValue);
    }

    public static boolean setLocalNotificationRepeatable(int notificationId, String title,
            String message, int dayOfWeek,
            int hour, int minutes, String soundPath, String[] userInfoKey, String[] userInfoValue)
    {
        return LocalNotification.setLocalNotificationRepeatable(notificationId, title, message,
                dayOfWeek, hour, minutes, soundPath, userInfoKey, userInfoValue);
    }
}
