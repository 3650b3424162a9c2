/*
 * Checks that a VIEW intent opening FirebaseMessagingActivity passes its URL to Unity, and records
 * it, only when an activity declares the URL's scheme. view() builds the explicit intent, and
 * UnityMessages.sent() lists what reached Unity, in order.
 */
package com.mellelia.jackpot.platformmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import com.mellelia.jackpot.notification.FirebaseMessagingActivity;
import com.unity3d.player.UnityMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UrlSchemeTest {
	private static Intent view(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(
				org.robolectric.RuntimeEnvironment.getApplication(), FirebaseMessagingActivity.class);
	}

	@Test
	public void launchWithDeclaredSchemeReachesUnityAndIsKept() {
		ActivityController<FirebaseMessagingActivity> controller = Robolectric.buildActivity(
				FirebaseMessagingActivity.class, view("penguin://invite?code=42")).setup();

		// The message is the receiver, the method and the full URL, separated by spaces.
		assertEquals(Arrays.asList("PlatformMessageReceiver OnLaunchWithUrlScheme penguin://invite?code=42"), UnityMessages.sent());
		// The accepted URL stays readable after the launch through getLastOpenUrlString.
		assertEquals("penguin://invite?code=42", UnityBridge.getLastOpenUrlString());

		// a scheme that no activity declares is not passed on, and the last URL stays
		controller.newIntent(view("otherapp://invite"));
		assertEquals(1, UnityMessages.sent().size());
		assertEquals("penguin://invite?code=42", UnityBridge.getLastOpenUrlString());
	}

	@Test
	public void launchWithUndeclaredSchemeIsIgnored() {
		Robolectric.buildActivity(FirebaseMessagingActivity.class, view("otherapp://invite")).setup();

		assertEquals(Collections.emptyList(), UnityMessages.sent());
		// When the only URL seen was refused, nothing is recorded, so the value stays null.
		assertNull(UnityBridge.getLastOpenUrlString());
	}
}
