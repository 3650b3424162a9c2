/*
 * Runs the app's plug-ins end to end in one Robolectric test and prints, step by step, what each
 * sent back to Unity. It opens FirebaseMessagingActivity with a deep link, then schedules and
 * fires a local notification. It walks Google Play billing through setup, an inventory query and a
 * purchase via PurchaseProxyActivity and BuyScreen. Finally it starts PenguinActivity against
 * GameServerStandIn for login and pay. It asserts nothing; its output is the record of each
 * exchange.
 */
package com.telrezo.penguin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.vending.billing.BuyScreen;
import com.android.vending.billing.InAppBillingServiceStandIn;
import com.mellelia.jackpot.billing.BillingListener;
import com.mellelia.jackpot.billing.PurchaseProxyActivity;
import com.mellelia.jackpot.notification.FirebaseMessagingActivity;
import com.unity3d.player.UnityMessages;

import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.KeyPairGenerator;
import java.util.Properties;

/**
 * The start: Android (Robolectric) starts the activities and this class plays Unity's part,
 * calling the plug-ins as the game's scripts do and printing the messages that come back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	/**
	 * Count of Unity messages already printed, so each print() shows only the messages sent since
	 * the previous call.
	 */
	private int printed = 0;

	private void print(String step) {
		System.out.println("== " + step);
		for (String message : UnityMessages.sent().subList(printed, UnityMessages.sent().size())) {
			System.out.println("Unity <- " + message);
		}
		printed = UnityMessages.sent().size();
	}

	private static void idle() throws InterruptedException {
		// Fifty rounds of a 10 ms sleep plus a main-looper idle give background work, such as
		// bound services and server requests, about half a second to post back.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The game's own listener: it prints what billing answers. */
	private static final BillingListener BILLING_LISTENER = new BillingListener() {
		public void consumeFailed(int response, String message) { System.out.println("Billing: consumeFailed " + response + " " + message); }
		public void consumeSucceeded(String message) { System.out.println("Billing: consumeSucceeded " + message); }
		public void purchaseFailed(int response, String message) { System.out.println("Billing: purchaseFailed " + response + " " + message); }
		public void purchaseSucceeded(String message) { System.out.println("Billing: purchaseSucceeded " + message); }
		public void queryInventoryFailed(int response, String message) { System.out.println("Billing: queryInventoryFailed " + response + " " + message); }
		public void queryInventorySucceeded(String message) { System.out.println("Billing: queryInventorySucceeded " + message); }
		public void setupFailed(int response, String message) { System.out.println("Billing: setupFailed " + response + " " + message); }
		public void setupSucceeded() { System.out.println("Billing: setupSucceeded"); }
	};

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();

		// The deep link rides on the launch intent; the line below prints what the
		// platform-message bridge kept as the last opened URL.
		Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("penguin://invite?code=42")).setClass(app, FirebaseMessagingActivity.class);
		Robolectric.buildActivity(FirebaseMessagingActivity.class, launch).setup();
		print("FirebaseMessagingActivity started with penguin://invite?code=42");
		System.out.println("getLastOpenUrlString() = " + com.mellelia.jackpot.platformmessage.UnityBridge.getLastOpenUrlString());

		// Notification 1, due in 30 seconds according to the step's printout; the last two arrays
		// pair up by index, so key reward goes with value fish.
		com.mellelia.jackpot.notification.UnityBridge.setLocalNotification(1, "Penguin", "Your fish are ready", 30, null,
				new String[] { "reward" }, new String[] { "fish" });
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The alarm is fired at once rather than waited for, and the looper is then idled so its
		// receiver has run before printing.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		print("local notification 1 scheduled in 30 s, and its alarm fired");

		// Google Play's billing service (the stand-in) is there to be bound
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"),
				new InAppBillingServiceStandIn(app));
		// A fresh RSA key pair is made each run; startSetup receives the public key's X.509
		// encoding as Base64 text.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		String publicKey = java.util.Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
		System.out.println("== billing: setup, query, purchase");
		com.mellelia.jackpot.billing.UnityBridge.startSetup(publicKey, BILLING_LISTENER);
		// Billing answers reach BILLING_LISTENER on later looper passes, so idle() runs before
		// each next call.
		idle();
		com.mellelia.jackpot.billing.UnityBridge.queryInventory(new String[] { "fish_pack" });
		idle();
		com.mellelia.jackpot.billing.UnityBridge.purchase("fish_pack", "order-1");
		// purchase() only records an intent for PurchaseProxyActivity; the test builds that
		// activity from the recorded intent, since Robolectric does not launch it.
		PurchaseProxyActivity proxy = Robolectric.buildActivity(PurchaseProxyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Google Play shows its buy screen, and its answer goes back to the proxy
		IntentSenderRequest request = shadowOf(proxy).getLastIntentSenderRequest();
		// Sending the recorded request starts BuyScreen, whose result is handed to the proxy's
		// onActivityResult with the request's code, as Android would do on return.
		request.send();
		BuyScreen screen = Robolectric.buildActivity(BuyScreen.class, shadowOf(app).getNextStartedActivity()).create().get();
		proxy.onActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();

		// the game's server (the stand-in) at the address that the SDK's settings name
		Properties settings = new Properties();
		settings.load(app.getAssets().open("avalon_sdk.properties"));
		// Same address the SDK reads from avalon_sdk.properties; the server starts before
		// PenguinActivity so the login and pay calls below reach it.
		GameServerStandIn server = GameServerStandIn.start(settings.getProperty("AVALON_SERVER_URL"));
		Robolectric.buildActivity(PenguinActivity.class).setup();
		PlatfromSdkSupport.CheckLogin();
		print("PenguinActivity started, channel " + PlatfromSdkSupport.GetChannelId() + ", CheckLogin");
		PlatfromSdkSupport.Login();
		print("Login (no WeChat on this device)");
		PlatfromSdkSupport.LoginCustom("{\"login_way\":\"guest\",\"pay_load\":\"device-1\"}");
		idle();
		print("LoginCustom");
		// CallPay fetches an order from the server and hands it to PayTask, which answers unpaid
		// because nothing in this run turns paying on.
		PlatfromSdkSupport.CallPay("1", "600", "");
		idle();
		print("CallPay: the server's order, then Alipay (unpaid)");
		// This class has no @After, so the server is stopped here.
		server.stop();
	}
}
