/*
 * Persists scheduled local notifications in the default SharedPreferences and posts them to the
 * status bar. Each notification's fields are stored as one JSON string under a key made of a
 * shared prefix and its ID. A separate comma-joined list records which IDs exist, so callers can
 * enumerate and reschedule them. saveNotificationData and removeNotificationData keep the two in
 * step by writing the data entry first and then updating the ID list. notify turns a fired alarm
 * into a notification that relaunches the app with the same extras.
 */
package com.mellelia.jackpot.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationUtil
{
    /**
     * Extra keys shared by alarm intents, launch intents and the Unity bridge; the title, message,
     * sound and user info keys also serve as field names in the stored JSON.
     */
    public static final String INTENT_KEY = "jackpot_notification";
    public static final String INTENT_KEY_NOTIFICATION_ID = INTENT_KEY + "_id";
    public static final String INTENT_KEY_TITLE = "title";
    public static final String INTENT_KEY_MESSAGE = "message";
    public static final String INTENT_KEY_SOUND_NAME = "sound_name";
    public static final String INTENT_KEY_USER_INFO = "user_info";

    /**
     * Data for ID 12 lives under JACKPOT_LOCAL_NOTIFICATION_12; the list key ends in IDS, which no
     * int ID can produce, so the two never collide.
     */
    private static final String PREF_KEY_NOTIFICATION_PREFIX = "JACKPOT_LOCAL_NOTIFICATION_";
    private static final String PREF_KEY_NOTIFICATION_IDS = PREF_KEY_NOTIFICATION_PREFIX + "IDS";

    private static final String JSON_KEY_TITLE = INTENT_KEY_TITLE;
    private static final String JSON_KEY_MESSAGE = INTENT_KEY_MESSAGE;
    private static final String JSON_KEY_DAYOFWEEK = "day_of_week";
    private static final String JSON_KEY_HOUR = "hour";
    private static final String JSON_KEY_MINUTES = "minutes";
    private static final String JSON_KEY_SECOND = "second";
    private static final String JSON_KEY_SOUND_NAME = INTENT_KEY_SOUND_NAME;
    private static final String JSON_KEY_IS_REPEAT = "is_repeat";
    private static final String JSON_KEY_USER_INFO = INTENT_KEY_USER_INFO;

    /**
     * Produces a plain comma-separated key:value list rather than JSON, e.g. keys {a,b} with
     * values {1,2} give a:1,b:2, and UnityBridge.getJsonString splits this format back apart.
     * Values are read by the keys' index, so userInfoValue needs at least as many entries as
     * userInfoKey; empty arrays give an empty string.
     */
    private static String convertJsonString(String[] userInfoKey, String[] userInfoValue)
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < userInfoKey.length; i++)
        {
            builder.append(userInfoKey[i]).append(":").append(userInfoValue[i]);
            if (i < userInfoKey.length - 1) builder.append(",");
        }
        return builder.toString();
    }

    /**
     * Returns null when the key is absent, holds an empty string, or its JSON lacks a required
     * field or has one of the wrong type. The sound name is optional because org.json drops a key
     * put with a null value.
     */
    public static synchronized NotificationData getNotificationData(Context context, int notificationId)
    {
        String key = getNotificationDataKey(notificationId);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (!sp.contains(key))
        {
            Log.e("shardPreferences is not contains:" + key);
            return null;
        }
        String strObj = sp.getString(key, "");
        if ("".equals(strObj))
        {
            Log.e("shardPreferences has not data:" + key);
            return null;
        }
        NotificationData data = new NotificationData();
        try
        {
            JSONObject json = new JSONObject(strObj);
            data.setTitle(json.getString(JSON_KEY_TITLE));
            data.setMessage(json.getString(JSON_KEY_MESSAGE));
            data.setIsRepeat(json.getBoolean(JSON_KEY_IS_REPEAT));
            data.setDayOfWeek(json.getInt(JSON_KEY_DAYOFWEEK));
            data.setHour(json.getInt(JSON_KEY_HOUR));
            data.setMinutes(json.getInt(JSON_KEY_MINUTES));
            data.setSecond(json.getInt(JSON_KEY_SECOND));
            if (!json.isNull(JSON_KEY_SOUND_NAME))
                data.setSoundName(json.getString(JSON_KEY_SOUND_NAME));
            data.setUserInfo(json.getString(JSON_KEY_USER_INFO));
        } catch (JSONException e)
        {
            Log.e(e.getMessage());
            return null;
        }
        return data;
    }

    private static String getNotificationDataKey(int notificationId)
    {
        StringBuilder key = new StringBuilder();
        key.append(PREF_KEY_NOTIFICATION_PREFIX).append(notificationId);
        return key.toString();
    }

    /**
     * Returns the IDs in insertion order, e.g. 3,7 gives {3,7}, and returns null rather than an
     * empty array when no list or an empty list is stored.
     */
    public static String[] getNotificationIds(Context context)
    {
        String[] notificationIds = null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String ids = sp.getString(PREF_KEY_NOTIFICATION_IDS, "");
        if (ids.length() != 0)
            notificationIds = ids.split(",");

        return notificationIds;
    }

    /**
     * Repeating notifications go to TimerNotificationService and one-shot ones to
     * LocalNotificationReceiver, so getPendingIntent must get the same isRepeat to pick the
     * matching service or broadcast type.
     */
    public static synchronized Intent getNotificationIntent(Context context, boolean isRepeat)
    {
        Intent intent = new Intent(context,
                isRepeat ? TimerNotificationService.class : LocalNotificationReceiver.class);
        intent.setAction("com.mellelia.jackpot.intent.action.LOCALPUSH");

        return intent;
    }

    /**
     * The notification ID is the request code, so each ID owns one pending intent;
     * FLAG_CANCEL_CURRENT discards an existing match so the new extras take effect.
     */
    public static synchronized PendingIntent getPendingIntent(Context context, Intent i,
            int notificationId, boolean isRepeat)
    {
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        return isRepeat ? PendingIntent.getService(context, notificationId, i, flags)
                : PendingIntent.getBroadcast(context, notificationId, i, flags);
    }

    /**
     * Treats the name as a file path and returns the Uri.EMPTY constant itself when it is null,
     * empty or no such file exists; notify compares against that exact instance.
     */
    private static Uri getSoundUri(String soundName)
    {
        Uri soundUri = Uri.EMPTY;
        if (soundName == null || soundName.equals(""))
            return soundUri;

        File soundFile = new File(soundName);
        if (!soundFile.exists())
            return soundUri;

        return Uri.fromFile(soundFile);
    }

    /**
     * Posts a notification whose tap relaunches the launcher activity carrying the same extra keys
     * the alarm intents use.
     */
    public static void notify(Context context, Integer notificationId, String title,
            String message, String soundName, String userInfo)
    {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra(NotificationUtil.INTENT_KEY, true);
        intent.putExtra(NotificationUtil.INTENT_KEY_NOTIFICATION_ID, notificationId);
        intent.putExtra(NotificationUtil.INTENT_KEY_TITLE, title);
        intent.putExtra(NotificationUtil.INTENT_KEY_MESSAGE, message);
        intent.putExtra(NotificationUtil.INTENT_KEY_SOUND_NAME, soundName);
        intent.putExtra(NotificationUtil.INTENT_KEY_USER_INFO, userInfo);

        // UPDATE_CURRENT keeps one pending intent per ID but swaps in these extras, so a tap
        // delivers the latest title and message.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                flag);

        // Without the app info there is no icon, so the notification is dropped after logging.
        ApplicationInfo ai = null;
        try
        {
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.e(e.getMessage());
            return;
        }

        int iconId = ai.icon;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconId);
        Uri customSoundUri = getSoundUri(soundName);

        int defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
        // Reference comparison is enough here; with no custom sound, the system default sound
        // joins the lights and vibration defaults.
        if (customSoundUri == Uri.EMPTY)
            defaults |= Notification.DEFAULT_SOUND;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setTicker(title);
        builder.setSmallIcon(iconId);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setLargeIcon(bitmap);
        builder.setWhen(System.currentTimeMillis());
        builder.setSound(customSoundUri, AudioManager.STREAM_NOTIFICATION);
        builder.setDefaults(defaults);

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        manager.notify(notificationId, builder.build());
    }

    /**
     * Clears only the ID list and leaves each per-ID data entry in place; apply writes in the
     * background, so unlike the commit calls elsewhere it reports no failure.
     */
    public static void removeAllNotificationIds(Context context)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.remove(PREF_KEY_NOTIFICATION_IDS);
        editor.apply();
    }

    /**
     * Removes the data entry, then the ID from the list, returning false at the first failed
     * commit.
     */
    public static synchronized boolean removeNotificationData(Context context, int notificationId)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.remove(getNotificationDataKey(notificationId));
        if (!editor.commit())
            return false;

        if (!removeNotificationId(context, notificationId))
            return false;

        return true;
    }

    /**
     * Filters by string comparison, e.g. removing 7 from 3,7,12 stores 3,12; removing the last ID
     * stores an empty string, which getNotificationIds reports as null. A missing list counts as
     * success.
     */
    public static boolean removeNotificationId(Context context, int notificationId)
    {
        String[] notificationIds = getNotificationIds(context);
        if (notificationIds == null || notificationIds.length == 0)
            return true;

        StringBuilder builder = new StringBuilder();
        for (String id : notificationIds)
            if (!String.valueOf(notificationId).equals(id))
                builder.append(id).append(",");

        String ids = "";
        if (builder.length() > 0)
            ids = builder.substring(0, builder.length() - 1);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putString(PREF_KEY_NOTIFICATION_IDS, ids);
        if (!editor.commit())
            return false;

        return true;
    }

    /**
     * The ID is added to the list only after the data commit succeeds; returns false on a JSON
     * error or either failed commit.
     */
    public static synchronized boolean saveNotificationData(Context context, int notificationId,
            String title, String message, int dayOfWeek, int hour, int minutes, int second,
            String soundName, boolean isRepeat, String[] userInfoKey, String[] userInfoValue)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put(JSON_KEY_TITLE, title);
            json.put(JSON_KEY_MESSAGE, message);
            json.put(JSON_KEY_DAYOFWEEK, dayOfWeek);
            json.put(JSON_KEY_HOUR, hour);
            json.put(JSON_KEY_MINUTES, minutes);
            json.put(JSON_KEY_SECOND, second);
            json.put(JSON_KEY_SOUND_NAME, soundName);
            json.put(JSON_KEY_IS_REPEAT, isRepeat);
            // User info is kept as the flattened key:value string, not a nested object.
            json.put(JSON_KEY_USER_INFO, convertJsonString(userInfoKey, userInfoValue));
        } catch (JSONException e)
        {
            Log.e(e.getMessage());
            return false;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putString(getNotificationDataKey(notificationId), json.toString());
        if (!editor.commit())
            return false;

        if (!saveNotificationIds(context, notificationId))
            return false;

        return true;
    }

    /**
     * Appends the ID only if absent, so adding 12 to 3,7 stores 3,7,12 while adding 7 leaves 3,7
     * unchanged.
     */
    public static boolean saveNotificationIds(Context context, int notificationId)
    {
        String[] notificationIds = getNotificationIds(context);
        if (notificationIds == null)
            notificationIds = new String[]
            { String.valueOf(notificationId) };
        else if (!Arrays.asList(notificationIds).contains(String.valueOf(notificationId)))
        {
            notificationIds = Arrays.copyOf(notificationIds, notificationIds.length + 1);
            notificationIds[notificationIds.length - 1] = String.valueOf(notificationId);
        }

        StringBuilder builder = new StringBuilder();
        for (String id : notificationIds)
            builder.append(id).append(",");
        String ids = builder.substring(0, builder.length() - 1);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putString(PREF_KEY_NOTIFICATION_IDS, ids);
        if (!editor.commit())
            return false;

        return true;
    }
}
