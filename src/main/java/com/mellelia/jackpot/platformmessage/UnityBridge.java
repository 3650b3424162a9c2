/*
 * Stores the most recent accepted launch URL in private shared preferences, then sends it to the
 * Unity object PlatformMessageReceiver through OnLaunchWithUrlScheme. Because the URL is stored
 * before the message is sent, a later getLastOpenUrlString call returns the same string the
 * message carried.
 */
package com.mellelia.jackpot.platformmessage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnityBridge {
    public static final String PREF_NAME = "com.mellelia.jackpot.platformmessage";
    public static final String PREF_KEY_LAST_OPEN_URL_STRING = "PREF_KEY_LAST_OPEN_URL_STRING";

    public static String getLastOpenUrlString() {
        SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        // Returns null until obtainUrlScheme has stored a URL.
        return pref.getString(PREF_KEY_LAST_OPEN_URL_STRING, null);
    }

    public static void obtainUrlScheme(final Intent intent)
    {
        if(intent == null || intent.getData() == null) return;

        String dataString = intent.getDataString();

        Log.d("JackpotPlatformMessage", "UnityBridge : Launch With Url Scheme : " + dataString);

        SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        // apply() writes to disk in the background, but the in-memory value changes at once, so
        // the getter sees it right away.
        pref.edit().putString(PREF_KEY_LAST_OPEN_URL_STRING, dataString).apply();

        UnityPlayer.UnitySendMessage("PlatformMessageReceiver", "OnLaunchWithUrlScheme", dataString);
    }
}
