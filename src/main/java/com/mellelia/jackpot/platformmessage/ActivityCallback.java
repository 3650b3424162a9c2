/*
 * Decides whether the intent that started or re-entered the Unity activity carries a URL to
 * forward. onCreate and onNewIntent both pass their intent to onIntent. onIntent asks the package
 * manager which activities would handle an equivalent intent, and hands the intent to UnityBridge
 * only when its data string begins with one of the schemes those activities declare. Both entry
 * points read UnityPlayer.currentActivity, so it must be set before they run.
 */
package com.mellelia.jackpot.platformmessage;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Iterator;
import java.util.List;

/**
 * Only static members; the private constructor keeps the class from being instantiated.
 */
public class ActivityCallback {
    private ActivityCallback() {}

    private static void log(final String message) {
        Log.d("JackpotPlatformMessage", message);
    }

    /**
     * savedInstanceState is not read. The activity's current intent is checked instead, so a cold
     * start opened by a URL is handled the same way as onNewIntent.
     */
    public static void onCreate(final Bundle savedInstanceState) {
        log("ActivityCallback.onCreate(Bundle)");


        Intent intent = UnityPlayer.currentActivity.getIntent();
        onIntent(intent);
    }

    private static void onIntent(Intent intent) {
        // With no data URI there is nothing to match, so these intents return before any package
        // manager query.
        if(intent == null || intent.getData() == null) return;

        // check scheme
        {
            String dataString = intent.getDataString();

            int queryIntentFlags;
            // MATCH_ALL exists from API 23 and returns every matching activity, not only
            // default-category ones. GET_RESOLVED_FILTER fills ResolveInfo.filter, which the loop
            // below reads.
            if (Build.VERSION.SDK_INT >= 23) {
                queryIntentFlags = PackageManager.MATCH_ALL | PackageManager.GET_RESOLVED_FILTER;
            }
            else {
                queryIntentFlags = PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER;
            }

            // Only the action, data and type are copied, so the query ignores the incoming
            // intent's component, categories and extras.
            Intent checkIntent = new Intent(intent.getAction());
            checkIntent.setDataAndType(intent.getData(), intent.getType());

            List<ResolveInfo> activities = UnityPlayer.currentActivity.getApplication().getApplicationContext().getPackageManager().queryIntentActivities(checkIntent, queryIntentFlags);
            boolean matched = false;
            schemeMatchLoop:
            for (ResolveInfo activity : activities) {
                if (activity.filter != null) {
                    Iterator<String> i = activity.filter.schemesIterator();
                    if (i != null) {
                        while (i.hasNext()) {
                            if (dataString.startsWith(i.next())) {
                                matched = true;
                                break schemeMatchLoop;
                            }
                        }
                    }
                }
            }

            if(!matched) {
                log("URL scheme does not match.");
                return;
            }
        }

        UnityBridge.obtainUrlScheme(intent);
    }

    public static void onNewIntent(Intent intent) {
        log("ActivityCallback.onNewIntent(Intent)");

        onIntent(intent);
    }
}
