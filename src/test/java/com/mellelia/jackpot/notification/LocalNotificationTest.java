/*
 * Checks local notifications end to end against Robolectric's alarm and notification shadows.
 * UnityBridge schedules an alarm and stores the notification's data under its id through
 * NotificationUtil. When the alarm fires, a running activity passes the data to Unity as a
 * message, while a stopped one posts a tray notification whose tap intent carries the flag and
 * user info. Tests also cover weekly repeats through TimerNotificationService, cancelling,
 * rescheduling from stored data after boot or an own-package replace, taps on launch and on new
 * intents, and the app-ops check.
 */
package com.mellelia.jackpot.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityMessages;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	/**
	 * The two arrays run in parallel, so KEYS[i] pairs with VALUES[i], giving user info a:1,b:2.
	 */
	private static final String[] KEYS = { "a", "b" };
	private static final String[] VALUES = { "1", "2" };

	private TimeZone defaultZone;
	private Application app;
	private ShadowAlarmManager alarms;
	private ActivityController<FirebaseMessagingActivity> controller;

	@Before
	public void setUp() {
		// startAlarm sets the weekday in JST and reads it in the default zone
		defaultZone = TimeZone.getDefault();
		// With both zones the same, the weekday and hour asserted for the weekly alarm hold on any
		// host.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		controller = Robolectric.buildActivity(FirebaseMessagingActivity.class).setup();
	}

	@After
	public void tearDown() {
		// Restores the host's zone so later tests in the same JVM see it unchanged.
		TimeZone.setDefault(defaultZone);
	}

	private Notification onlyNotification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Fails unless exactly one notification was posted, so an extra post shows up.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		return shadowOf(manager).getAllNotifications().get(0);
	}

	@Test
	public void oneShotNotificationFiresToTrayInBackgroundAndToUnityInForeground() throws Exception {
		long before = System.currentTimeMillis();
		// Schedules id 5 sixty seconds ahead; its data is stored at once, before the alarm fires.
		assertTrue(UnityBridge.setLocalNotification(5, "Title", "Hello", 60, null, KEYS, VALUES));

		assertEquals("Title", NotificationUtil.getNotificationData(app, 5).getTitle());
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// A one-shot alarm has interval 0, and its trigger is within 2 s of now plus 60000 ms.
		assertEquals(0, alarm.interval);
		assertTrue(Math.abs(alarm.triggerAtTime - (before + 60000)) < 2000);

		// in the foreground the alarm's extras go straight to Unity
		alarm.operation.send();
		// Delivery runs on the main looper, so the looper must be idled before checking.
		shadowOf(Looper.getMainLooper()).idle();
		// A one-shot notification's stored data is removed once it is delivered.
		assertNull(NotificationUtil.getNotificationData(app, 5));
		assertEquals(1, UnityMessages.sent().size());
		String message = UnityMessages.sent().get(0);
		assertTrue(message.startsWith("NotificationReceiver OnReceiveNotification "));
		// Unity gets the user info as a nested object, with the message text alongside it.
		JSONObject json = new JSONObject(message.substring(message.indexOf('{')));
		assertEquals("2", json.getJSONObject("user_info").getString("b"));
		assertEquals("Hello", json.getString("message"));

		// in the background the same alarm posts a tray notification
		controller.pause().stop();
		// The data was removed on the first firing, yet this second firing still posts the title
		// and the text.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = onlyNotification();
		assertEquals("Title", shadowOf(notification).getContentTitle());
		assertEquals("Hello", shadowOf(notification).getContentText());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertTrue(tap.getBooleanExtra(NotificationUtil.INTENT_KEY, false));
		// The tap intent carries the user info as key:value pairs joined by commas, in array
		// order.
		assertEquals("a:1,b:2", tap.getStringExtra(NotificationUtil.INTENT_KEY_USER_INFO));
		// The count stays at 1, because in the background nothing goes to Unity.
		assertEquals(1, UnityMessages.sent().size());
	}

	@Test
	public void repeatingNotificationRunsWeeklyThroughTimerService() {
		assertTrue(UnityBridge.setLocalNotificationRepeatable(7, "Weekly", "Come back", Calendar.MONDAY, 9, 30, null, KEYS, VALUES));

		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm repeats every 7 × 86400000 ms = 604800000 ms.
		assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
		assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		// The first trigger is the next Monday 9:30 that still lies ahead of now.
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(TimerNotificationService.class.getName(), fired.getComponent().getClassName());
		controller.pause().stop();
		// Runs the service's handler directly on the fired intent, with the activity stopped, so
		// the result goes to the tray.
		Robolectric.buildIntentService(TimerNotificationService.class, fired).create().get().onHandleIntent(fired);
		assertEquals("Weekly", shadowOf(onlyNotification()).getContentTitle());
		// repeating data is kept for the next week
		assertNotNull(NotificationUtil.getNotificationData(app, 7));
	}

	@Test
	public void cancelRemovesAlarmAndDataAndCancelAllRemovesTheRest() {
		UnityBridge.setLocalNotification(1, "One", "m", 60, null, KEYS, VALUES);
		UnityBridge.setLocalNotificationRepeatable(2, "Two", "m", Calendar.FRIDAY, 20, 0, null, KEYS, VALUES);
		UnityBridge.setLocalNotification(3, "Three", "m", 120, null, KEYS, VALUES);
		// Each id gets its own alarm, repeating or not, so three are scheduled.
		assertEquals(3, alarms.getScheduledAlarms().size());

		UnityBridge.cancelLocalNotification(1);
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertNull(NotificationUtil.getNotificationData(app, 1));
		// Ids are stored as strings in insertion order, and cancelling removes id 1 from the list.
		assertEquals(Arrays.asList("2", "3"), Arrays.asList(NotificationUtil.getNotificationIds(app)));

		UnityBridge.cancelAllLocalNotifications();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertNull(NotificationUtil.getNotificationData(app, 2));
		assertNull(NotificationUtil.getNotificationData(app, 3));
		// After everything is cancelled, the id list itself is null, not just empty.
		assertNull(NotificationUtil.getNotificationIds(app));
	}

	private Intent packageReplaced(String packageName) {
		Intent intent = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + packageName));
		// Takes the first receiver the package manager resolves for the replace action and
		// addresses the intent to it explicitly.
		ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo;
		return intent.setClassName(receiver.packageName, receiver.name);
	}

	@Test
	public void alarmsAreSetAgainAfterBootAndAfterOwnPackageReplace() {
		// Stores a weekly notification without scheduling it, so only a reschedule can create an
		// alarm.
		NotificationUtil.saveNotificationData(app, 9, "Weekly", "m", Calendar.SUNDAY, 8, 0, 0, null, true, KEYS, VALUES);
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// Robolectric drops the receiver's data scheme from its filter, so the replace broadcasts are
		// addressed to the receiver that Android resolves for them
		app.sendBroadcast(packageReplaced("com.other.app"));
		// Replacing another package must not reschedule.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, alarms.getScheduledAlarms().size());

		// getNextScheduledAlarm removes the alarm, which empties the list, so the replace
		// broadcast has to add it back to give a count of 1.
		alarms.getNextScheduledAlarm();
		app.sendBroadcast(packageReplaced(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void tappedNotificationLaunchesAndReturnsToTheActivity() {
		// The launcher intent resolves to FirebaseMessagingActivity; the notification flag added
		// below makes it look like a tap.
		Intent tap = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(FirebaseMessagingActivity.class.getName(), tap.getComponent().getClassName());
		tap.putExtra(NotificationUtil.INTENT_KEY, true);
		tap.putExtra(NotificationUtil.INTENT_KEY_USER_INFO, "a:1");
		// Destroying the first activity makes the tap a fresh launch.
		controller.pause().stop().destroy();

		ActivityController<FirebaseMessagingActivity> launched = Robolectric.buildActivity(FirebaseMessagingActivity.class, tap).setup();
		// A launch by tap sends two messages, OnLaunchedWithNotification first and then
		// OnReceiveNotification.
		assertEquals(2, UnityMessages.sent().size());
		assertTrue(UnityMessages.sent().get(0).startsWith("NotificationReceiver OnLaunchedWithNotification {"));
		assertTrue(UnityMessages.sent().get(1).startsWith("NotificationReceiver OnReceiveNotification {"));

		// A tap while the activity runs sends only OnReceiveNotification and starts
		// MessageForwardingService with the RECEIVE action and the user info.
		launched.newIntent(tap);
		assertEquals(3, UnityMessages.sent().size());
		assertTrue(UnityMessages.sent().get(2).startsWith("NotificationReceiver OnReceiveNotification {"));
		Intent forwarded = shadowOf(app).getNextStartedService();
		assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
		assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
		assertEquals("a:1", forwarded.getStringExtra(NotificationUtil.INTENT_KEY_USER_INFO));

		// an intent without the notification flag reaches Unity no more
		launched.newIntent(new Intent(Intent.ACTION_MAIN));
		assertEquals(3, UnityMessages.sent().size());
	}

	@Test
	public void notificationsEnabledByUserFollowsAppOps() {
		// With no app-ops mode set, notifications count as enabled; MODE_IGNORED for
		// OP_POST_NOTIFICATION turns the answer false.
		assertTrue(UnityBridge.isEnabledNotificationByUser());
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
				.setMode(AppOpsManager.OP_POST_NOTIFICATION, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
		assertFalse(UnityBridge.isEnabledNotificationByUser());
	}
}
