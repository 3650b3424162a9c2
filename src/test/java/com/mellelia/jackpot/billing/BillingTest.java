/*
 * Drives the billing bridge end to end under Robolectric. Each test binds, or withholds, an
 * in-process billing service for Play's component, runs setup with a fresh RSA public key, and
 * then purchases, queries inventory and consumes through UnityBridge. Every result arrives as a
 * string in answers via the listener. next() runs the main looper until an answer appears, so
 * answers are asserted strictly in the order they come. Purchases pass through
 * PurchaseProxyActivity, and its buy-screen result is fed back by hand. A sku counts as bought
 * only after makeBought, signed by the given private key.
 */
package com.mellelia.jackpot.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BuyScreen;
import com.android.vending.billing.InAppBillingServiceStandIn;
import com.mellelia.jackpot.notification.FirebaseMessagingActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private Application app;
	private InAppBillingServiceStandIn play;
	private KeyPair keys;
	/**
	 * Listener output is kept in arrival order, and next() takes from the head, so a leftover
	 * answer would shift every later assertion.
	 */
	private final List<String> answers = new ArrayList<String>();

	/**
	 * Flattens each callback into "name response message" so that tests compare plain strings.
	 */
	private final BillingListener listener = new BillingListener() {
		public void consumeFailed(int response, String message) { answers.add("consumeFailed " + response + " " + message); }
		public void consumeSucceeded(String message) { answers.add("consumeSucceeded " + message); }
		public void purchaseFailed(int response, String message) { answers.add("purchaseFailed " + response + " " + message); }
		public void purchaseSucceeded(String message) { answers.add("purchaseSucceeded " + message); }
		public void queryInventoryFailed(int response, String message) { answers.add("queryInventoryFailed " + response + " " + message); }
		public void queryInventorySucceeded(String message) { answers.add("queryInventorySucceeded " + message); }
		public void setupFailed(int response, String message) { answers.add("setupFailed " + response + " " + message); }
		public void setupSucceeded() { answers.add("setupSucceeded"); }
	};

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(FirebaseMessagingActivity.class).setup();
		keys = rsaKeys();
		// Every test starts with logging off and verification on;
		// settingsMadeBeforeSetupReachTheHelper flips both before its setup.
		UnityBridge.enableLogging(false);
		UnityBridge.enableVerifyPurchase(true);
	}

	private static KeyPair rsaKeys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// Each call makes a new pair, so keys from a second call never match the public key given
		// at setup.
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	/** The host's part: Google Play's billing service is there to be bound. */
	private void installPlay() {
		play = new InAppBillingServiceStandIn(app);
		// A bind to the com.android.vending InAppBillingService component now connects to play;
		// without this, the binding yields no service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), play);
	}

	private String next() throws InterruptedException {
		// Polls at most 500 times, 5 ms apart, running pending main-looper tasks each round,
		// because callbacks can be posted there.
		for (int i = 0; i < 500 && answers.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// On timeout it returns "no answer", so assertEquals shows a readable mismatch instead of
		// throwing.
		return answers.isEmpty() ? "no answer" : answers.remove(0);
	}

	private void setup() throws InterruptedException {
		UnityBridge.startSetup(java.util.Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), listener);
		assertEquals("setupSucceeded", next());
	}

	private PurchaseProxyActivity startPurchase(String sku) {
		UnityBridge.purchase(sku, "payload-" + sku);
		// purchase starts the proxy activity with sku and payload as extras. This checks both
		// extras, then builds the proxy from that very intent.
		Intent proxy = shadowOf(app).getNextStartedActivity();
		assertEquals(sku, proxy.getStringExtra(BillingService.PURCHASE_INTENT_SKU));
		assertEquals("payload-" + sku, proxy.getStringExtra(BillingService.PURCHASE_INTENT_DEVELOPER_PAYLOAD));
		return Robolectric.buildActivity(PurchaseProxyActivity.class, proxy).setup().get();
	}

	/** The host's part: Google Play shows the buy screen, and its answer comes back to the proxy. */
	private void answerBuyScreen(PurchaseProxyActivity proxy) throws Exception {
		// The proxy launched the buy screen through an IntentSender. Sending the request starts
		// BuyScreen, and its result goes to onActivityResult with the original request code.
		IntentSenderRequest request = shadowOf(proxy).getLastIntentSenderRequest();
		request.send();
		BuyScreen screen = Robolectric.buildActivity(BuyScreen.class, shadowOf(app).getNextStartedActivity()).create().get();
		proxy.onActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void setupChecksKeyAndPlayService() throws Exception {
		UnityBridge.startSetup("not a key!", listener);
		assertEquals("setupFailed 100 Invalid API Key.", next());

		// no Play on the device: the binding brings no service, and a purchase has none to use
		UnityBridge.startSetup("", listener);
		// An empty key gets past the key check and fails with 3, because no service is bound.
		assertEquals("setupFailed 3 Billing service unavailable on device.", next());
		UnityBridge.purchase("fish", "");
		// With setup failed, purchase reports 101 through the listener.
		assertEquals("purchaseFailed 101 Billing service is missing for operation: purchase", next());

		installPlay();
		setup();
	}

	@Test
	public void unpaidPurchaseFailsAndOnlyOneRunsAtATime() throws Exception {
		installPlay();
		setup();
		PurchaseProxyActivity proxy = startPurchase("fish");
		answerBuyScreen(proxy);
		// fish was never made bought, so the buy screen answers with a cancel, reported as -1005,
		// and the proxy finishes.
		assertEquals("purchaseFailed -1005 User canceled.", next());
		assertTrue(proxy.isFinishing());

		// This purchase is left open; while it runs, a second purchase is refused with 100.
		startPurchase("fish");
		UnityBridge.purchase("gem", "");
		assertEquals("purchaseFailed 100 Purchase processing now.", next());
		// ensureFinishPausedPurchase ends the pending purchase with 102 and returns true; with
		// nothing pending, it returns false and sends no answer.
		assertTrue(UnityBridge.ensureFinishPausedPurchase());
		assertEquals("purchaseFailed 102 Purchase canceled by app pausing.", next());
		assertFalse(UnityBridge.ensureFinishPausedPurchase());
		assertTrue(answers.isEmpty());
	}

	@Test
	public void boughtSkuIsQueriedPurchasedAndConsumed() throws Exception {
		installPlay();
		UnityBridge.startSetup(java.util.Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), listener);
		// setup is still connecting
		UnityBridge.queryInventory(new String[] { "gem" });
		// A query made before the service connects fails with 100 ahead of the setup success.
		assertTrue(next().startsWith("queryInventoryFailed 100 "));
		assertEquals("setupSucceeded", next());

		play.makeBought("gem", keys.getPrivate());
		UnityBridge.queryInventory(new String[] { "gem", "fish" });
		String query = next();
		assertTrue(query, query.startsWith("queryInventorySucceeded "));
		// The JSON begins at the first brace. purchases lists only bought skus, while skuDetails
		// has one entry per requested sku, with fish second.
		JSONObject inventory = new JSONObject(query.substring(query.indexOf('{')));
		assertEquals("gem", inventory.getJSONArray("purchases").getJSONObject(0).getString("productId"));
		assertEquals(1, inventory.getJSONArray("purchases").length());
		assertEquals("fish", inventory.getJSONArray("skuDetails").getJSONObject(1).getString("productId"));

		answerBuyScreen(startPurchase("gem"));
		String bought = next();
		assertTrue(bought, bought.startsWith("purchaseSucceeded "));
		assertEquals("payload-gem", new JSONObject(bought.substring(bought.indexOf('{'))).getString("developerPayload"));

		UnityBridge.consume("gem");
		// consume takes a sku: an owned one succeeds with the purchase JSON, and an unknown one
		// fails with 100.
		assertTrue(next().startsWith("consumeSucceeded {"));
		UnityBridge.consume("unknown");
		assertEquals("consumeFailed 100 consume failed.Purchase not found", next());

		// a sku that no test made bought is still unpaid after another's purchase
		answerBuyScreen(startPurchase("fish"));
		assertEquals("purchaseFailed -1005 User canceled.", next());
	}

	@Test
	public void purchaseSignedByAnotherKeyIsNotAPurchase() throws Exception {
		installPlay();
		setup();
		play.makeBought("gem", rsaKeys().getPrivate());
		answerBuyScreen(startPurchase("gem"));
		// A signature from an unrelated key fails verification with -1003.
		assertEquals("purchaseFailed -1003 Signature verification failed.", next());
	}

	@Test
	public void settingsMadeBeforeSetupReachTheHelper() throws Exception {
		// Both settings are made before setup and must reach the helper that setup creates. With
		// verification off, the foreign-signed purchase passes, and with logging on, IabHelper
		// entries are left in the log.
		UnityBridge.enableLogging(true);
		UnityBridge.enableVerifyPurchase(false);
		installPlay();
		setup();

		play.makeBought("gem", rsaKeys().getPrivate());
		answerBuyScreen(startPurchase("gem"));
		assertTrue(next().startsWith("purchaseSucceeded {"));
		assertFalse(ShadowLog.getLogsForTag("IabHelper").isEmpty());
	}

	@Test
	public void disposedHelperNoLongerServes() throws Exception {
		installPlay();
		setup();
		play.makeBought("gem", keys.getPrivate());
		answerBuyScreen(startPurchase("gem"));
		assertTrue(next().startsWith("purchaseSucceeded {"));

		// After dispose, queries and consume fail with 100, and purchase fails with 101, as when
		// setup never succeeded.
		UnityBridge.dispose();
		UnityBridge.queryInventory(new String[] { "gem" });
		assertTrue(next().startsWith("queryInventoryFailed 100 "));
		UnityBridge.consume("gem");
		assertTrue(next().startsWith("consumeFailed 100 consume failed.Billing service unavailable"));
		UnityBridge.purchase("gem", "");
		assertEquals("purchaseFailed 101 Billing service is missing for operation: purchase", next());
	}
}
