package com.telrezo.penguin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.mellelia.jackpot.notification.FirebaseMessagingActivity;
import com.unity3d.player.UnityMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start: Android (Robolectric) starts the activities and this class plays Unity's part,
 * calling the plug-ins as the game's scripts do and printing the messages that come back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	private int printed = 0;

	private void print(String step) {
		System.out.println("== " + step);
		for (String message : UnityMessages.sent().subList(printed, UnityMessages.sent().size())) {
			System.out.println("Unity <- " + message);
		}
		printed = UnityMessages.sent().size();
	}

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();

		Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("penguin://invite?code=42")).setClass(app, FirebaseMessagingActivity.class);
		Robolectric.buildActivity(FirebaseMessagingActivity.class, launch).setup();
		print("FirebaseMessagingActivity started with penguin://invite?code=42");
		System.out.println("getLastOpenUrlString() = " + com.mellelia.jackpot.platformmessage.UnityBridge.getLastOpenUrlString());

		com.mellelia.jackpot.notification.UnityBridge.setLocalNotification(1, "Penguin", "Your fish are ready", 30, null,
				new String[] { "reward" }, new String[] { "fish" });
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		print("local notification 1 scheduled in 30 s, and its alarm fired");
	}
}
