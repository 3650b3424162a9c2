package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask (not served by the registries; Alipay is not rebuilt). It answers
 * unpaid: resultStatus "6001" with a memo. Only a test's own call, payOrders(true), makes it pay
 * ("9000") the orders that follow.
 */
public class PayTask {
	private static boolean paying = false;

	public PayTask(Activity activity) {
	}

	/** A test's call: whether the orders that follow are paid. */
	public static void payOrders(boolean pay) {
		paying = pay;
	}

	/**
	 * showLoading is ignored; Alipay's PayTask shows a loading view when it is true.
	 */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		if (paying && !TextUtils.isEmpty(orderInfo)) {
			result.put("resultStatus", "9000");
			result.put("result", orderInfo);
			result.put("memo", "");
		} else {
			result.put("resultStatus", "6001");
			result.put("result", "");
			result.put("memo", "用户取消");
		}
		return result;
	}
}
