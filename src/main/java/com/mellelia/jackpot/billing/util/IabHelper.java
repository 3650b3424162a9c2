/*
 * Binds to Google Play's billing service and uses that binding for purchases, inventory queries
 * and consumption. startSetup must run first: its connection callback stores the service, clears
 * mConnecting, wakes any thread blocked in waitServiceAssignment and then reports whether in-app
 * billing is supported. A purchase takes two steps: launchPurchaseFlow keeps the listener and the
 * request code, and the activity's result must then be passed to handleActivityResult, which
 * checks the signature and builds a Purchase. Queries and consumption make their binder calls on a
 * new thread and post the listener call to the main looper; dispose unbinds and makes the helper
 * refuse further work.
 */
package com.mellelia.jackpot.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3) for in-app items: setup, purchase flow,
 * inventory query and consumption. Purchases are checked against the app's public key while
 * verification is on.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// the helper's own response codes
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * Passed as the first argument of every service call here, including the isBillingSupported
	 * check during setup.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * The keys of the bundles and intent extras that the service answers with; the item list key
	 * below is the only key that a request bundle carries.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
	private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";

	/** How long waitServiceAssignment waits for a connection that setup is still making. */
	private static final long SERVICE_WAIT_MILLIS = 2000;

	/**
	 * logDebug writes only when debug logging is on, but verify logs its failures under this tag
	 * every time.
	 */
	static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;

	private final String mSignatureBase64;

	/**
	 * Results of the background queries and consumes are posted through this handler, so their
	 * listeners run on the main thread.
	 */
	private final Handler mMainHandler;

	private boolean mDebugLog = false;

	/**
	 * On by default; when off, verify accepts every purchase without a check.
	 */
	private boolean mVerifyPurchase = true;

	/**
	 * True from the bind request until the connection arrives, the bind fails or dispose runs;
	 * waitServiceAssignment waits only while it is set.
	 */
	private boolean mConnecting = false;

	private boolean mDisposed = false;

	/**
	 * Set when the connection arrives and cleared on disconnect or dispose; service() and
	 * waitServiceAssignment both test it for null.
	 */
	private IInAppBillingService mService;

	private ServiceConnection mServiceConn;

	private int mRequestCode;

	/**
	 * Not null while a purchase flow is pending; handleActivityResult takes it together with
	 * mRequestCode.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		// Keeps the application context, so the binding and the helper don't hold the activity
		// that was passed in.
		mContext = context.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
		mMainHandler = new Handler(mContext.getMainLooper());
	}

	private void logDebug(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void enableVerifyPurchase(boolean enable) {
		mVerifyPurchase = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				IabResult result;
				// notifyAll needs the monitor, and setting the fields under the same lock lets
				// waiters see them as soon as they wake.
				synchronized (IabHelper.this) {
					mConnecting = false;
					mService = IInAppBillingService.Stub.asInterface(binder);
					IabHelper.this.notifyAll();
				}
				// asInterface gives null for a null binder, which is reported as billing
				// unavailable.
				if (mService == null) {
					result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
				} else {
					try {
						// Any code other than 0 goes to the listener as a failure carrying the
						// service's own code.
						int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Setup successful." : "Error checking for billing v3 support.");
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
					}
				}
				logDebug("Setup finished: " + result);
				// Android delivers ServiceConnection callbacks on the main thread, so the setup
				// listener runs there.
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// Later operations fail in service() until onServiceConnected runs again, which
				// would also call the setup listener again.
				mService = null;
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Restricts the bind to the Play Store package; Android 5 and later refuse implicit
		// service intents.
		serviceIntent.setPackage("com.android.vending");
		// Set before the bind starts, so a thread calling waitServiceAssignment in the meantime
		// waits for the connection.
		mConnecting = true;
		// false means no service could be bound; the listener is then called at once on the
		// caller's thread.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mConnecting = false;
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		// Wakes any waitServiceAssignment caller; with mConnecting cleared, it stops waiting and
		// checks mService.
		synchronized (this) {
			mDisposed = true;
			mConnecting = false;
			notifyAll();
		}
		// unbindService throws for a connection that isn't bound, so it is skipped when setup
		// never ran or the bind failed.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		// Without a listener, a later handleActivityResult returns false and the result is not
		// handled.
		mPurchaseListener = null;
	}

	public synchronized void waitServiceAssignment(String operation) throws MissingBillingServiceException {
		// The time left is recomputed after each wakeup, because wait can return early: a wakeup
		// after 500 ms with no service leaves 1500 ms.
		long end = System.currentTimeMillis() + SERVICE_WAIT_MILLIS;
		long left = SERVICE_WAIT_MILLIS;
		while (mService == null && mConnecting && left > 0) {
			try {
				wait(left);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that wait cleared, so the caller can still see it.
				Thread.currentThread().interrupt();
				break;
			}
			left = end - System.currentTimeMillis();
		}
		// Also throws at once when no connection is under way, such as before setup, after a
		// failed bind or after a disconnect.
		if (mService == null) {
			throw new MissingBillingServiceException("Billing service is missing for operation: " + operation);
		}
	}

	/** Throws when the helper no longer serves, so the caller reports the operation as failed. */
	private IInAppBillingService service(String operation) {
		if (mDisposed || mService == null) {
			// An unchecked exception thrown on the caller's thread, before any listener is called.
			throw new IllegalStateException("Billing service unavailable for operation: " + operation);
		}
		return mService;
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		IInAppBillingService service = service("launchPurchaseFlow");
		logDebug("Constructing buy intent for " + sku);
		try {
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, developerPayload);
			// Bundle.getInt gives 0 for a missing key, so a bundle without a code reads as
			// success.
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Stored before the buy screen starts, so handleActivityResult can match the result
			// that comes back.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The activity must pass its onActivityResult arguments to handleActivityResult, or
			// the listener is never called.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// No result will come for an intent that failed to send, so the pending listener is
			// dropped.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			// getBuyIntent failed before any listener was stored, so nothing needs clearing here.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for results of other requests, or when no flow is pending, so the caller
		// handles those itself.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so each flow reports once and the listener may start
		// another purchase.
		mPurchaseListener = null;

		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		} else {
			// A missing response code counts as success.
			int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			logDebug("Purchase answer " + response + ": " + purchaseData);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
			} else if (purchaseData == null || signature == null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature."), null);
			} else if (!verify(purchaseData, signature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
			} else {
				try {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, signature));
				} catch (JSONException e) {
					// The Purchase constructor parses the JSON; data that won't parse is reported
					// as a bad response.
					listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				}
			}
		}
		return true;
	}

	/**
	 * Only forgets the listener, so the result that comes later is not handled; returns false when
	 * no flow was pending.
	 */
	public boolean cancelPurchase() {
		if (mPurchaseListener == null) {
			return false;
		}
		logDebug("Purchase flow canceled.");
		mPurchaseListener = null;
		return true;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// Checked on the caller's thread, so an unusable helper throws here instead of calling the
		// listener.
		final IInAppBillingService service = service("queryInventory");
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(service, inventory);
					// Item details are fetched only when the purchase query succeeded.
					if (result.isSuccess() && querySkuDetails) {
						result = querySkuDetails(service, inventory, moreSkus);
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				}
				final IabResult finalResult = result;
				mMainHandler.post(new Runnable() {
					public void run() {
						// On failure the listener gets a null inventory, even if some entries were
						// added first.
						listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inventory : null);
					}
				});
			}
		}).start();
	}

	private IabResult queryPurchases(IInAppBillingService service, Inventory inventory) throws RemoteException {
		// The first request has no token; each page's token asks for the next one, and the loop
		// ends when a page returns none.
		String continueToken = null;
		do {
			logDebug("Querying owned items, continuation token: " + continueToken);
			Bundle ownedItems = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = ownedItems.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// The data and signature lists are read as parallel lists, so they must have the same
			// length.
			if (purchaseDataList == null || signatureList == null || purchaseDataList.size() != signatureList.size()) {
				return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
			}
			for (int i = 0; i < purchaseDataList.size(); i++) {
				// An entry with a bad signature is left out without failing the query.
				if (!verify(purchaseDataList.get(i), signatureList.get(i))) {
					logDebug("Purchase signature verification failed, not adding item.");
					continue;
				}
				try {
					inventory.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
				} catch (JSONException e) {
					// One entry that won't parse fails the whole query.
					return new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
			continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	private IabResult querySkuDetails(IInAppBillingService service, Inventory inventory, List<String> moreSkus) throws RemoteException {
		// putStringArrayList needs an ArrayList, so the caller's list is copied; a null list
		// counts as empty.
		ArrayList<String> skus = new ArrayList<String>();
		if (moreSkus != null) {
			skus.addAll(moreSkus);
		}
		if (skus.isEmpty()) {
			// With no SKUs, no request is sent and the query succeeds.
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "No skus to query.");
		}
		logDebug("Querying details of " + skus);
		Bundle query = new Bundle();
		query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skus);
		Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = details.getInt(RESPONSE_CODE);
		ArrayList<String> detailsList = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return new IabResult(response, "Error refreshing inventory (querying prices of items).");
		}
		if (detailsList == null) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "getSkuDetails() returned a bundle with neither an error nor a detail list.");
		}
		try {
			// One unparsable detail fails the query; the entries added before it stay in the
			// inventory, which the caller then gets as null.
			for (String json : detailsList) {
				inventory.addSkuDetails(new JSONObject(json));
			}
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse item details.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IInAppBillingService service = service("consume");
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					logDebug("Consuming sku " + purchase.getSku() + ", token " + purchase.getToken());
					// The purchase token identifies the item to consume, and the service's code is
					// passed on as the result.
					int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
				}
				final IabResult finalResult = result;
				mMainHandler.post(new Runnable() {
					public void run() {
						// The listener gets the purchase back, so it can tell which consume has
						// finished.
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	/** True when verification is off, or the data carries a valid SHA1withRSA signature of the app's key. */
	private boolean verify(String signedData, String signature) {
		if (!mVerifyPurchase) {
			return true;
		}
		// An empty key, empty data or empty signature fails the check, and is logged even with
		// debug logging off.
		if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Log.e(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		try {
			// The key is decoded and parsed as an X.509 public key on every call; Base64 and key
			// errors land in the catch below and return false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the UTF-8 bytes of the purchase JSON exactly as received.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature));
		} catch (Exception e) {
			Log.e(TAG, "Purchase verification failed: " + e);
			return false;
		}
	}
}
