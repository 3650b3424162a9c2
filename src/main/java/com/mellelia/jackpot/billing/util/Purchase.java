package com.mellelia.jackpot.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned in-app item: the purchase data that Google Play signed, and its signature.
 */
public class Purchase {

	private final String mOriginalJson;

	private final String mSignature;

	private final String mSku;

	private final String mToken;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		// Parsed first, so invalid text throws before any field is set.
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		// Kept verbatim because the signature covers these exact bytes.
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// A missing field becomes "", not null.
		mSku = json.optString("productId");
		mToken = json.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	String getToken() {
		return mToken;
	}

	public JSONObject getJSONObject() {
		try {
			return new JSONObject(mOriginalJson);
		} catch (JSONException e) {
			// parsed once already in the constructor
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return "Purchase: " + mOriginalJson + ", signature: " + mSignature;
	}
}
