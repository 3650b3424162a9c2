/*
 * Checks that a BOOT_COMPLETED broadcast, delivered once the main looper is idled, makes the app
 * start XMPushService, read back as the next service Robolectric recorded as started.
 */
package com.telrezo.penguin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.push.service.XMPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushAutoRunReceiverTest {
	@Test
	public void bootStartsThePushService() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(XMPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
