/*
 * Rebuilds merchant order JSON by copying fifteen fixed fields from the caller's JSON;
 * getOrderInfo is package-private, so only code in payutils can call it.
 */
package com.mellelia.penguin.core.payutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪电付
 */
public class PaySdPay {

	public static void Pay(final String orderdata, final int isAlipay){
	}

	/**
	 * Every field is read with getString, so numeric input values come out as strings, and any
	 * extra keys are dropped. Returns null when orderdata is not valid JSON or lacks any of the
	 * fifteen fields.
	 */
	static String getOrderInfo(String orderdata) {
		try {
			JSONObject jsonObject = new JSONObject(orderdata);

			JSONObject result = new JSONObject();

			result.put("merchantNo", jsonObject.getString("merchantNo"));
			result.put("requestTime", jsonObject.getString("requestTime"));
			result.put("outMemberId", jsonObject.getString("outMemberId"));
			result.put("outMemberRegistTime", jsonObject.getString("outMemberRegistTime"));
			result.put("outMemberRegistIP", jsonObject.getString("outMemberRegistIP"));
			result.put("outMemberVerifyStatus", jsonObject.getString("outMemberVerifyStatus"));
			result.put("outMemberName", jsonObject.getString("outMemberName"));
			result.put("outMemberMobile", jsonObject.getString("outMemberMobile"));
			result.put("merchantOrderNo", jsonObject.getString("merchantOrderNo"));
			result.put("productName", jsonObject.getString("productName"));
			result.put("currency", jsonObject.getString("currency"));
			result.put("amount", jsonObject.getString("amount"));
			result.put("notifyUrl", jsonObject.getString("notifyUrl"));
			result.put("signType", jsonObject.getString("signType"));
			result.put("signMsg", jsonObject.getString("signMsg"));

			return result.toString();

		} catch (JSONException e){

		}

		return null;
	}
}
