package com.mellelia.jackpot.billing;

import com.unity3d.player.UnityPlayer;

/**
 * Static entry points called from Unity. Consume and query are moved to the UI thread; the other
 * calls run on the caller's thread.
 */
public class UnityBridge {

	// usage from Unity via BillingService
	public static void consume(final String sku) {
		// The consume callback arrives on the UI thread, not on the Unity thread that called this.
		runOnUiThread(new Runnable() {
		   public void run() {
			   BillingService.INSTANCE.consume(sku);
		   }
		});
	}

	// usage from Unity via BillingService
	public static void dispose() {
		BillingService.INSTANCE.dispose();
	}

	// usage from Unity via BillingService
	public static void enableLogging(final boolean enable) {
		BillingService.INSTANCE.enableLogging(enable);
	}

	// usage from Unity via BillingService
	public static void enableVerifyPurchase(final boolean enable) {
		BillingService.INSTANCE.enableVerifyPurchase(enable);
	}

	// usage from Unity via BillingService
	public static boolean ensureFinishPausedPurchase() {
        // Returns true only if a pending purchase was cancelled; meant for the app's pause
        // handling.
        return BillingService.INSTANCE.ensureFinishPausedPurchase();
	}

	// usage from Unity via BillingService
	public static void purchase(final String sku, final String developerPayload) {
		BillingService.INSTANCE.purchase(sku, developerPayload);
	}

	// usage from Unity via BillingService
	public static void queryInventory(final String[] skus) {
		runOnUiThread(new Runnable() {
		   public void run() {
			   BillingService.INSTANCE.queryInventory(skus);
		   }
		});
	}

	private static void runOnUiThread(Runnable runnable) {
        // Uses whichever activity Unity currently reports, so it needs a live Unity activity.
        UnityPlayer.currentActivity.runOnUiThread(runnable);
	}

	// usage from Unity via BillingService
	public static void startSetup(final String base64PublicKey, BillingListener listener) {
		BillingService.INSTANCE.startSetup(base64PublicKey, listener);
	}

}
