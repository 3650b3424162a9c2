/*
 * Runs an Alipay app payment off the main thread and reports the outcome to AvalonSDK. Pay parses
 * the order JSON and calls PayTask.payV2 on a new thread. It then posts the result map to the
 * shared static handler, which turns it into an AvalonSDK PayResult on the handler's thread.
 * buildOrderParamMap and buildOrderParam assemble a query string of order fields with the sign
 * last; Pay does not call them.
 */
package com.mellelia.penguin.core.payutils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.zenrezo.sdk.AvalonSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAlipay {

	/**
	 * Created when the class loads, so it binds to the looper of the thread that first uses
	 * PayAlipay, and handleMessage runs there. Only what == 1 is acted on.
	 */
	@SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                	// msg.obj is the map returned by payV2; PayResult wraps it to expose the
                	// status, the result and the memo.
                	PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                	String resultInfo = payResult.getResult();
                	String resultStatus = payResult.getResultStatus();

                	Log.d("AliPay", "Result :"+resultStatus);
                	Log.d("AliPay", "Result Info :"+resultInfo);

                	com.zenrezo.sdk.PayResult avalonPayResult = new com.zenrezo.sdk.PayResult();

    				// 判断resultStatus 为9000则代表支付成功
                	if (TextUtils.equals(resultStatus, "9000")) {
                		avalonPayResult.setSuc(true);
                	} else {
                		// On failure the memo text is passed to AvalonSDK as the failure reason.
                		avalonPayResult.setFailRes(payResult.getMemo());
                		avalonPayResult.setSuc(false);
                	}

                	AvalonSDK.getInstance().onPayResult(avalonPayResult);

                	break;
                }
            }
        };
    };

	public static void Pay(final String extension){
		Log.d("Alipay:", "Order Parms:"+extension);
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					// orderStr is the only field read from extension.
					JSONObject strObjs = new JSONObject(extension);

					// 构造PayTask 对象
					PayTask alipay = new PayTask(AvalonSDK.getInstance().getContext());

					// 调用支付接口，获取支付结果
					Map<String, String> resultMap = alipay.payV2(strObjs.getString("orderStr"), true);

					Log.i("msp", resultMap.toString());

					// payV2 blocks until the payment flow returns, which is why it runs on this
					// worker thread; the result map is handed back through mHandler.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = resultMap;
					mHandler.sendMessage(msg);
				} catch (JSONException e) {

				}
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}


	/**
	 * Returns key=value, URL-encoding the value as UTF-8 when isEncode is set: ("biz_content", "a
	 * b", true) gives "biz_content=a+b". The key is never encoded.
	 */
	private static String buildKeyValue(String key, String value, boolean isEncode) {
		StringBuilder sb = new StringBuilder();
		sb.append(key);
		sb.append("=");
		if (isEncode) {
			try {
				sb.append(URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sb.append(value);
			}
		} else {
			sb.append(value);
		}
		return sb.toString();
	}


	/**
	 * Example: a map {charset=utf-8, sign=S} yields "charset=utf-8&S".
	 */
	public static String buildOrderParam(Map<String, String> map) {
		// HashMap order is unspecified. Every key but "sign" is appended encoded; the sign's value
		// goes last, unencoded and with no key name.
		List<String> keyArr = new ArrayList<String>(map.keySet());
		keyArr.remove("sign");

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keyArr.size(); i++) {
			String key = keyArr.get(i);
			String value = map.get(key);
			sb.append(buildKeyValue(key, value, true));
			sb.append("&");
		}

		sb.append(map.get("sign"));

		return sb.toString();
	}

	/**
	 * Reads biz_content and sign from json and fills in the fixed fields. The timestamp uses the
	 * device clock and its default time zone. If parsing fails or either key is missing, an empty
	 * map is returned rather than a partial one.
	 */
	public static Map<String, String> buildOrderParamMap(String json) {
		Map<String, String> keyValues = null;
		try{
			JSONObject strObjs = new JSONObject(json);
			keyValues = new HashMap<String, String>();

			keyValues.put("app_id", "");
			keyValues.put("biz_content", strObjs.getString("biz_content"));
			keyValues.put("charset", "utf-8");
			keyValues.put("method", "alipay.trade.app.pay");
			keyValues.put("sign_type", "RSA");
			keyValues.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			keyValues.put("version", "1.0");
			keyValues.put("sign", strObjs.getString("sign"));

		}catch (Exception e){
			keyValues = new HashMap<String, String>();
		}
		return keyValues;
	}


}
