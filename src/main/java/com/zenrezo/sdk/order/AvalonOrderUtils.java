/*
 * Turns a payment request into a server-issued order. It builds a JSON body from the SDK's current
 * channel and the pay parameters, POSTs it through HttpUtils, and reads the order number and
 * extension back out of the answer's data object.
 */
package com.zenrezo.sdk.order;

import com.zenrezo.sdk.AvalonSDK;
import com.zenrezo.sdk.PayParams;
import com.zenrezo.sdk.utils.HttpUtils;
import com.zenrezo.sdk.utils.LogUtils;

import org.json.JSONObject;

public class AvalonOrderUtils {

	/**
	 * Asks the game's server for an order for the payment (blocks on the network); null when it
	 * can't be had.
	 */
	public static AvalonOrder getOrder(PayParams params) {
		AvalonSDK sdk = AvalonSDK.getInstance();
		try {
			JSONObject body = new JSONObject();
			body.put("channel", sdk.getCurrChannel());
			body.put("orderID", params.getOrderID());
			body.put("payWay", params.getPayWay());
			body.put("extension", params.getExtension());
			JSONObject json = new JSONObject(HttpUtils.httpPost(sdk.getServerUrl() + "pay/getOrderID", body.toString()));
			// Any state but 1 is a refusal, including a missing state, which optInt reads as 0.
			if (json.optInt("state") != 1) {
				LogUtils.i("order refused: " + json.optString("msg"));
				return null;
			}
			JSONObject data = json.getJSONObject("data");
			return new AvalonOrder(data.getString("orderID"), data.getString("extension"));
		} catch (Exception e) {
			LogUtils.e("error AvalonOrderUtils.getOrder", e);
			return null;
		}
	}
}
