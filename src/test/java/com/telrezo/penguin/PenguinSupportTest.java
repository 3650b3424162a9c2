/*
 * Checks PenguinSupport's Xiaomi push calls once a PenguinActivity has started. Registration
 * answers Unity and keeps a registration id, and each command reaches the receiver with its
 * arguments, as logged under MiCommand. Pushed messages set the receiver's topic and alias, and
 * clearNotification removes push notifications by id or all at once. Broadcasts and command
 * results are delivered on the main looper, so each step idles it before asserting.
 */
package com.telrezo.penguin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityMessages;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PenguinSupportTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The activity itself is not kept; the tests rely on what starting it sets up, such as the
		// registered MiPushMessageReceiver looked up in the third test.
		Robolectric.buildActivity(PenguinActivity.class).setup();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registerPushAnswersUnityAndKeepsTheId() {
		// A non-empty app id registers and answers Suceed, an empty one below answers Failed, and
		// unregistering clears the kept id in between.
		PenguinSupport.registerPush("2882303761", "5601");
		idle();
		assertNotNull(PenguinSupport.getRegId());
		PenguinSupport.unregisterPush();
		assertNull(PenguinSupport.getRegId());
		PenguinSupport.registerPush("", "5601");
		idle();
		// UnityMessages returns every message sent during this test, so both results appear here
		// in call order.
		assertEquals(Arrays.asList("ThirdPlatformSupport MiPushRegisterResult Suceed", "ThirdPlatformSupport MiPushRegisterResult Failed"),
				UnityMessages.sent());
	}

	@Test
	public void commandsReachTheReceiverWithTheirArguments() {
		PenguinSupport.setAlias("a1");
		PenguinSupport.unsetAlias("a1");
		PenguinSupport.subscribe("news");
		PenguinSupport.unsubscribe("news");
		// accept-time is logged as zero-padded start and end times; pausePush then shows as 00:00
		// to 00:00 and resumePush as 00:00 to 23:59.
		PenguinSupport.setAcceptTime(8, 0, 22, 30);
		PenguinSupport.pausePush();
		PenguinSupport.resumePush();
		idle();
		List<String> results = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiCommand")) {
			// Reduces each log line to the command name and its argument list; for example,
			// "...command={set-alias}...arguments=[a1]" becomes "set-alias [a1]".
			results.add(item.msg.replaceAll(".*command=\\{(.*?)\\}.*arguments=", "$1 "));
		}
		assertEquals(Arrays.asList("set-alias [a1]", "unset-alias [a1]", "subscribe-topic [news]", "unsubscribe-topic [news]",
				"accept-time [08:00, 22:30]", "accept-time [00:00, 00:00]", "accept-time [00:00, 23:59]"), results);
	}

	/**
	 * Sends the push library's broadcast to this package only, with the event type and message as
	 * extras, and idles so the receiver has run before the caller asserts.
	 */
	private void push(int type, MiPushMessage message) {
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_TYPE, type).putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
		idle();
	}

	@Test
	public void messagesReachTheReceiverAndPushNotificationsClear() {
		// Found among the dynamically registered receivers; if none matched, receiver stays null
		// and the field reads below fail.
		MiPushMessageReceiver receiver = null;
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.getBroadcastReceiver() instanceof MiPushMessageReceiver) {
				receiver = (MiPushMessageReceiver) wrapper.getBroadcastReceiver();
			}
		}
		// An arrived notification sets mTopic but leaves mAlias null even though the message has
		// alias a1; a click sets mAlias, and pass-through data sets mTopic again.
		push(PushMessageReceiver.TYPE_NOTIFICATION_ARRIVED, new MiPushMessage("news", "a1", "hello"));
		assertEquals("news", ReflectionHelpers.getField(receiver, "mTopic"));
		assertNull(ReflectionHelpers.getField(receiver, "mAlias"));
		push(PushMessageReceiver.TYPE_NOTIFICATION_CLICKED, new MiPushMessage(null, "a2", "hello"));
		assertEquals("a2", ReflectionHelpers.getField(receiver, "mAlias"));
		push(PushMessageReceiver.TYPE_PASS_THROUGH, new MiPushMessage("sale", null, "data"));
		assertEquals("sale", ReflectionHelpers.getField(receiver, "mTopic"));

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(app).setSmallIcon(android.R.drawable.star_on).build();
		manager.notify(MiPushClient.NOTIFICATION_TAG, 1, notification);
		manager.notify(MiPushClient.NOTIFICATION_TAG, 2, notification);
		manager.notify(3, notification);
		// clearNotification(1) cancels only notification 1 under the push tag; -1 then cancels the
		// remaining push notification, leaving id 3, which was posted without the tag.
		PenguinSupport.clearNotification(1);
		assertEquals(2, manager.getActiveNotifications().length);
		PenguinSupport.clearNotification(-1);
		assertEquals(1, manager.getActiveNotifications().length);
		assertEquals(3, manager.getActiveNotifications()[0].getId());
	}
}
