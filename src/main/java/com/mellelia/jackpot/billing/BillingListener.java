/*
 * Callbacks through which BillingService reports every billing outcome: each failure carries a
 * response code and message, and each success except setup carries the purchase or inventory JSON.
 */
package com.mellelia.jackpot.billing;

public interface BillingListener {

	public void consumeFailed(int response, String message);

	public void consumeSucceeded(String message);

	public void purchaseFailed(int response, String message);

	public void purchaseSucceeded(String message);

	public void queryInventoryFailed(int response, String message);

	public void queryInventorySucceeded(String message);

	public void setupFailed(int response, String message);

	public void setupSucceeded();

}
