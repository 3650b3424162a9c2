/*
 * Holds what an inventory query found: purchases keyed by SKU and item details keyed by their
 * productId. getAllJson serializes both as one JSON string. Both maps keep insertion order, so the
 * JSON lists entries in the order the queries added them.
 */
package com.mellelia.jackpot.billing.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The owned purchases and the item details that a query brought.
 */
public class Inventory {

	private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	private final Map<String, JSONObject> mSkuMap = new LinkedHashMap<String, JSONObject>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	/**
	 * {"purchases":[purchase data, ...],"skuDetails":[item details, ...]}
	 */
	public String getAllJson() {
		JSONArray purchases = new JSONArray();
		for (Purchase purchase : mPurchaseMap.values()) {
			purchases.put(purchase.getJSONObject());
		}
		JSONArray details = new JSONArray();
		for (JSONObject detail : mSkuMap.values()) {
			details.put(detail);
		}
		try {
			return new JSONObject().put("purchases", purchases).put("skuDetails", details).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	void addPurchase(Purchase purchase) {
		// A second purchase with the same SKU replaces the first one in the map.
		mPurchaseMap.put(purchase.getSku(), purchase);
	}

	void addSkuDetails(JSONObject details) {
		// Details without a productId share one key, so each one replaces the one before it.
		mSkuMap.put(details.optString("productId"), details);
	}
}
