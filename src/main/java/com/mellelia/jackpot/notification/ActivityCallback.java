/*
 * Passes the host Unity activity's lifecycle events to notification handling. An intent whose
 * extras carry a true "jackpot_notification" flag is forwarded to UnityBridge. Resume and stop
 * toggle the shared sInBackground flag, which LocalNotificationReceiver reads when an alarm fires.
 */
package com.mellelia.jackpot.notification;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class ActivityCallback
{
	/**
	 * ActivityからのonCreate
	 */
	public static void onCreate(Bundle savedInstanceState)
	{
		Intent intent = UnityPlayer.currentActivity.getIntent();
		onIntent(intent, true);
	}

	/**
	 * ActivityのonNewIntent
	 */
	public static void onNewIntent(Intent intent)
	{
		onIntent(intent, false);
	}

	/**
	 * ActivityからのonResume
	 */
	public static void onResume()
	{
		Log.setLoggable(debuggable());
		sInBackground = false;
	}

	/**
	 * ActivityからのonStop
	 */
	public static void onStop()
	{
		sInBackground = true;
	}


	public static void onIntent(Intent intent, boolean firstIntent)
	{
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.getBoolean("jackpot_notification", false)) {
			// Only the creating intent is reported as a launch; intents delivered later through
			// onNewIntent are reported only as received.
			if (firstIntent) {
				UnityBridge.onLaunchedWithNotification(bundle);
			}
			UnityBridge.onReceiveNotification(bundle);
		}
	}

	// private
	private static boolean debuggable()
	{
		return (UnityPlayer.currentActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}


	// static fields
	public static Boolean sInBackground = true;
}
