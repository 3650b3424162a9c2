/*
 * A single enum instance links Unity calls to the in-app billing helper. startSetup must run
 * first, because it stores the Unity activity, the listener and the helper that every later call
 * uses. A purchase starts PurchaseProxyActivity, which calls launchPurchaseFlow and passes its
 * activity result back to handleActivityResult; the helper then reports through
 * mPurchaseFinishedListener. Every outcome reaches the caller through BillingListener callbacks,
 * not return values. The last purchase and the last queried inventory are cached so that consume
 * can find the Purchase for a SKU.
 */
package com.mellelia.jackpot.billing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mellelia.jackpot.billing.util.Base64;
import com.mellelia.jackpot.billing.util.Base64DecoderException;
import com.mellelia.jackpot.billing.util.IabHelper;
import com.mellelia.jackpot.billing.util.IabResult;
import com.mellelia.jackpot.billing.util.Inventory;
import com.mellelia.jackpot.billing.util.MissingBillingServiceException;
import com.mellelia.jackpot.billing.util.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;

public enum BillingService {

	INSTANCE;

	/**
	 * These intent extra keys are read back by PurchaseProxyActivity, so any rename must match
	 * there.
	 */
	static final String PURCHASE_INTENT_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";

	static final String PURCHASE_INTENT_SKU = "SKU";

	/**
	 * Request code given to the helper for the purchase flow; the proxy forwards every activity
	 * result, whatever its code, to handleActivityResult.
	 */
	static final int RC_REQUEST = 10001;

	static final String TAG = "BillingService";

	/**
	 * The proxy activity hosting the current purchase flow. It is finished and cleared once the
	 * purchase result arrives or handling of the activity result fails.
	 */
	private Activity mBillingActivity;

	/**
	 * Both flags are kept here so that setup can apply them to the helper once it succeeds.
	 */
	private boolean mDebugLog = false;

	private IabHelper mHelper;

	/**
	 * Filled by a successful inventory query and used by consume when the last purchase does not
	 * match the SKU.
	 */
	private Inventory mLastInventory;

	private Purchase mLastPurchase;

	private BillingListener mListener;

	private Activity mUnityActivity;

	private boolean mVerifyPurchase = true;

	/**
	 * Blocks overlapping purchases. purchase sets it, and it is cleared wherever a purchase
	 * outcome is reported from the launch, the finish listener or a pause cancel.
	 */
	private boolean mIsInPurchase = false;

	private void logDebug(final String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}

	private void logError(final String message) {
		Log.e(TAG, "**** Error: " + message);
	}

	// Listeners
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			logDebug("Query inventory finished.");

			// The helper is only created in startSetup, so a null helper is reported as a failure
			// with the local code 100.
			if (mHelper == null) {
				IabResult res =  new IabResult(100, "BillingService Unavailable.");
				mListener.queryInventoryFailed(res.getResponse(), res.getMessage());
				return;
			}

			if (result.isFailure()) {
				logError("Failed to query inventory: " + result);
				mListener.queryInventoryFailed(result.getResponse(), result.getMessage());
				return;
			}

			logDebug("Query inventory was successful.");

			mLastInventory = inventory;
			mListener.queryInventorySucceeded(inventory.getAllJson());
		}
	};

	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			logDebug("Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				IabResult res =  new IabResult(100, "BillingService Unavailable.");
				mListener.purchaseFailed(res.getResponse(), res.getMessage());
				mIsInPurchase = false;
				return;
			}

			// The proxy is closed before the outcome is checked, so it is finished on both success
			// and failure.
			if(mBillingActivity != null) {
				mBillingActivity.finish();
				mBillingActivity = null;
			}

			if (result.isFailure()) {
				logError("Error purchasing: " + result);
				mListener.purchaseFailed(result.getResponse(), result.getMessage());
				mIsInPurchase = false;
				return;
			}

			logDebug("Purchase successful.");

			mLastPurchase = purchase;
			mListener.purchaseSucceeded(purchase.getJSONObject().toString());
			mIsInPurchase = false;
		}
	};

	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			logDebug("Consumption finished. Purchase: " + purchase + ", result: " + result);
			// Both caches are cleared before the outcome is known, so consuming again needs a new
			// purchase or inventory query.
			mLastPurchase = null;
			mLastInventory = null;

			// if we were disposed of in the meantime, quit.
			if (mHelper == null){
				IabResult res =  new IabResult(100, "BillingService Unavailable.");
				mListener.consumeFailed(res.getResponse(), res.getMessage());
				return;
			}

			if (result.isSuccess()) {
				logDebug("Consumption successful. Provisioning.");
				mListener.consumeSucceeded(purchase.getJSONObject().toString());
			}
			else {
				logError("Error while consuming: " + result);
				mListener.consumeFailed(result.getResponse(), result.getMessage());
			}
		}
	};

	// usage from Unity
	public void consume(final String sku) {
		logDebug("Consuming:" + sku);

		try {
			if (mHelper == null) throw new RuntimeException("BillingService Unavailable.");

			Purchase purchase = null;
			// The last purchase wins when its SKU matches; otherwise the inventory is searched.
			// For example, after buying "coins", consume("coins") uses mLastPurchase, while
			// consume("gems") looks in mLastInventory.
			if (mLastPurchase != null && sku.equals(mLastPurchase.getSku())) purchase = mLastPurchase;
			if (purchase == null && mLastInventory != null) purchase = mLastInventory.getPurchase(sku);
			if (purchase == null) throw new RuntimeException("Purchase not found");

			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		} catch (RuntimeException e) {
			IabResult res =  new IabResult(100, "consume failed." + e.getMessage());
			mListener.consumeFailed(res.getResponse(), res.getMessage());
			mLastPurchase = null;
			mLastInventory = null;
		}
	}

	// usage from Unity
	public void dispose() {

		if (mHelper != null) mHelper.dispose();

	}

	// usage from Unity
	public void enableLogging(final boolean enable) {
		mDebugLog = enable;
		if (mHelper != null) {
			mHelper.enableDebugLogging(enable);
		}
	}

	// usage from Unity
	public void enableVerifyPurchase(final boolean enable) {
		mVerifyPurchase = enable;
		if (mHelper != null) {
			mHelper.enableVerifyPurchase(enable);
		}
	}

	/**
	 * Returns true only when a purchase is in progress and the helper confirms the cancel; it then
	 * reports code 102 and clears the purchase flag.
	 */
	public boolean ensureFinishPausedPurchase() {
		boolean cancel = false;
		if ((mHelper != null) && mIsInPurchase) {
			if(mHelper.cancelPurchase()) {
				IabResult res = new IabResult(102, "Purchase canceled by app pausing.");
				mListener.purchaseFailed(res.getResponse(), res.getMessage());
				mIsInPurchase = false;
				cancel = true;
			}
		}

		return cancel;
	}

	public void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
		logDebug("onActivityResult(" + requestCode + "," + resultCode + "," + data);

		try {
			if (mHelper == null) throw new RuntimeException("BillingService Unavailable.");

			// A false return from the helper is treated as a failure: it is reported through
			// purchaseFailed, and the proxy activity is closed.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				throw new RuntimeException("IabHelper.handleActivityResult() has failed.");
			}

		} catch (RuntimeException e) {
			IabResult res =  new IabResult(100, e.getMessage());
			mListener.purchaseFailed(res.getResponse(), res.getMessage());
			mBillingActivity.finish();
			mBillingActivity = null;
		}
	}

	/**
	 * Called by the proxy's onCreate. Any runtime failure from the helper is reported with code
	 * 100 and releases the purchase flag.
	 */
	public void launchPurchaseFlow(Activity activity, final String sku, final String developerPayload) {
		mBillingActivity = activity;
		try {
			mHelper.launchPurchaseFlow(mBillingActivity, sku, RC_REQUEST, mPurchaseFinishedListener, developerPayload);
		} catch (RuntimeException e) {
			IabResult res =  new IabResult(100, "IabHelper.launchPurchaseFlow() has failed.");
			mListener.purchaseFailed(res.getResponse(), res.getMessage());
			mIsInPurchase = false;
		}
	}

	// usage from Unity
	public void purchase(final String sku, final String developerPayload) {
		if ( mHelper == null ) {
			IabResult res =  new IabResult(100, "BillingService Unavailable.");
			mListener.purchaseFailed(res.getResponse(), res.getMessage());
			return;
		}

		// The null-helper check comes first and leaves the flag untouched; a second call while a
		// purchase is running is rejected with code 100.
		if(mIsInPurchase) {
			IabResult res =  new IabResult(100, "Purchase processing now.");
			mListener.purchaseFailed(res.getResponse(), res.getMessage());
			return;
		}
		// The flag is set before waiting for the service, so a concurrent call is refused; each
		// early return below clears it again.
		mIsInPurchase = true;

		try {
			// A missing billing service is reported with code 101 and its exception message.
			mHelper.waitServiceAssignment("purchase");
		} catch (MissingBillingServiceException e) {
			logError("MissingBillingServiceException while launching purchase flow for sku " + sku );
			e.printStackTrace();
			IabResult res =  new IabResult(101, e.getMessage());
			mListener.purchaseFailed(res.getResponse(), res.getMessage());
			mIsInPurchase = false;
			return;
		}

		// launch the purchase UI flow through the proxy activity.
		// We will be notified of completion via mPurchaseFinishedListener
		mUnityActivity.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(mUnityActivity, PurchaseProxyActivity.class);
				intent.putExtra(PURCHASE_INTENT_SKU, sku);
				intent.putExtra(PURCHASE_INTENT_DEVELOPER_PAYLOAD, developerPayload);
				mUnityActivity.startActivity(intent);
			}
		});
	}

	// usage from Unity
	public void queryInventory(final String[] skus) {
		logDebug("Querying inventory.");

		if (mHelper == null) {
			IabResult res =  new IabResult(100, "BillingService Unavailable.");
			mListener.queryInventoryFailed(res.getResponse(), res.getMessage());
			return;
		}

		try {
			// The array is copied into a mutable ArrayList before it is passed to the helper.
			mHelper.queryInventoryAsync(true, new ArrayList<String>(Arrays.asList(skus)), mGotInventoryListener);
		} catch (RuntimeException e) {
			IabResult res =  new IabResult(100, "IabHelper.queryInventoryAsync() has failed:" + e.toString());
			mListener.queryInventoryFailed(res.getResponse(), res.getMessage());
		}
	}

	// usage from Unity
	public void startSetup(final String base64PublicKey, final BillingListener listener) {
		// Captured here because purchase starts the proxy from this activity, so setup must come
		// before any purchase.
		mUnityActivity = UnityPlayer.currentActivity;

		mListener = listener;

		// The key is checked only when it is non-empty; a null or empty key goes straight to the
		// helper.
		if (!TextUtils.isEmpty(base64PublicKey)) {
			// check if valid Base-64 Encoded RSA Public Key
			try {
				// The decoded bytes are discarded: decoding only tests that the key is valid
				// Base64, and a failure reports "Invalid API Key." without creating a helper.
				Base64.decode(base64PublicKey);
			} catch (Base64DecoderException e) {
				IabResult res =  new IabResult(100, "Invalid API Key.");
				mListener.setupFailed(res.getResponse(), res.getMessage());
				return;
			}
		}

		// Create the helper, passing it our context, and setting the license key
		logDebug("Creating IAB helper.");
		mHelper = new IabHelper(mUnityActivity, base64PublicKey);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		logDebug("Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			public void onIabSetupFinished(IabResult result) {
				logDebug("Setup finished.");

				// A setup failure is reported before the null-helper check, so the listener hears
				// of it in either case.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					logError("Problem setting up in-app billing: " + result);
					mListener.setupFailed(result.getResponse(), result.getMessage());
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;

				logDebug("Setup successful");

				// Applies the logging and verification settings chosen earlier, since the enable
				// methods only forward to a helper that already exists.
				mHelper.enableDebugLogging(mDebugLog);
				mHelper.enableVerifyPurchase(mVerifyPurchase);

				mListener.setupSucceeded();
			}
		});
	}

}
