/*
 * Checks the cases where the SDK skips the channel login. With channel 4501 or 4502, or with no
 * AVALON_USER_PLUGIN setting, CheckLogin answers 0. Login after AvalonUser is initialised again
 * without the plugin setting answers isSkip true. The settings changed are those of the SDK
 * instance that PenguinActivity set up.
 */
package com.zenrezo.sdk;

import static org.junit.Assert.assertEquals;

import com.telrezo.penguin.PenguinActivity;
import com.telrezo.penguin.PlatfromSdkSupport;
import com.unity3d.player.UnityMessages;
import com.zenrezo.sdk.plugin.AvalonUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginRulesTest {
	@Test
	public void channels4501And4502OrNoUserPluginSkipTheChannelLogin() {
		Robolectric.buildActivity(PenguinActivity.class).setup();
		AvalonSDK sdk = AvalonSDK.getInstance();

		sdk.settings.setProperty("AVALON_CHANNEL", "4501");
		PlatfromSdkSupport.CheckLogin();
		sdk.settings.setProperty("AVALON_CHANNEL", "4502");
		PlatfromSdkSupport.CheckLogin();
		sdk.settings.setProperty("AVALON_CHANNEL", "1001");
		sdk.settings.remove("AVALON_USER_PLUGIN");
		PlatfromSdkSupport.CheckLogin();
		// init() runs again after the plugin setting is removed, so the Login below finds no user
		// plugin.
		AvalonUser.getInstance().init();
		PlatfromSdkSupport.Login();

		assertEquals(Arrays.asList("AvalonSupport CheckCallBack 0", "AvalonSupport CheckCallBack 0", "AvalonSupport CheckCallBack 0",
				"AvalonSupport LoginCallBack {\"isSkip\":true}"), UnityMessages.sent());
	}
}
