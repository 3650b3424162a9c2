/*
 * Answers billing calls from the skus a test made owned, signing each purchase with that sku's key
 * and rebuilding it on every call with a new order id and the current time.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's in-app billing service (a billing host, not rebuilt). It answers
 * unpaid: billing is supported, nothing is owned, the buy screen answers "not bought", and
 * consuming an item that is not owned is refused. Only makeBought, a test's own call, makes a sku
 * owned; its purchase data is then signed (SHA1withRSA) with the private key that the test gives.
 */
public class InAppBillingServiceStandIn extends IInAppBillingService.Stub {
	private static final int OK = 0;
	private static final int ITEM_NOT_OWNED = 8;

	private final Context mContext;
	private final Map<String, PrivateKey> mBought = new LinkedHashMap<String, PrivateKey>();
	private int mOrders = 0;

	public InAppBillingServiceStandIn(Context context) {
		mContext = context;
	}

	/** A test's call: the sku counts as owned, and its buy screen answers "bought". */
	public void makeBought(String sku, PrivateKey signingKey) {
		mBought.put(sku, signingKey);
	}

	private String purchaseData(String packageName, String sku, String developerPayload) {
		try {
			return new JSONObject().put("orderId", "standin." + (++mOrders)).put("packageName", packageName)
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", developerPayload == null ? "" : developerPayload)
					.put("purchaseToken", "token:" + sku).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private String sign(String data, PrivateKey key) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(data.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Always OK, unlike Play, which can report billing unavailable.
		return OK;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			try {
				// Gives a fixed $0.99 price and the sku as title and description, not Play's
				// listed details.
				details.add(new JSONObject().put("productId", sku).put("type", type).put("price", "$0.99")
						.put("title", sku).put("description", sku).toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent(mContext, BuyScreen.class);
		// An owned sku gets a buy screen that answers bought, where Play answers item already
		// owned.
		if (mBought.containsKey(sku)) {
			String data = purchaseData(packageName, sku, developerPayload);
			screen.putExtra(BuyScreen.EXTRA_RESULT_CODE, Activity.RESULT_OK);
			screen.putExtra("RESPONSE_CODE", OK);
			screen.putExtra("INAPP_PURCHASE_DATA", data);
			screen.putExtra("INAPP_DATA_SIGNATURE", sign(data, mBought.get(sku)));
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_CANCEL_CURRENT));
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, PrivateKey> bought : mBought.entrySet()) {
			String purchase = purchaseData(packageName, bought.getKey(), "");
			items.add(bought.getKey());
			data.add(purchase);
			signatures.add(sign(purchase, bought.getValue()));
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		String sku = purchaseToken == null ? "" : purchaseToken.substring(purchaseToken.indexOf(':') + 1);
		return mBought.remove(sku) != null ? OK : ITEM_NOT_OWNED;
	}
}
