/*
 * Fetches an order off the main thread while a progress dialog is shown. onPreExecute opens the
 * dialog, doInBackground keeps the first PayParams and asks AvalonOrderUtils for the order, and
 * onPostExecute closes the dialog and passes both to PlatfromSdkSupport.onGotOrder. Both UI steps
 * cast UnityPlayer.currentActivity to PenguinActivity, so that activity must be current.
 */
package com.telrezo.penguin;

import android.os.AsyncTask;

import com.zenrezo.sdk.PayParams;
import com.zenrezo.sdk.order.AvalonOrder;
import com.zenrezo.sdk.order.AvalonOrderUtils;
import com.unity3d.player.UnityPlayer;

public class OrderTask extends AsyncTask<PayParams, Void, AvalonOrder> {
	private PayParams payParams;

	OrderTask() {
	}

	@Override
	protected AvalonOrder doInBackground(PayParams... params) {
		// Kept in a field because onPostExecute only receives the result; only the first of
		// several params is used.
		payParams = params[0];
		return AvalonOrderUtils.getOrder(payParams);
	}

	@Override
	protected void onPostExecute(AvalonOrder result) {

		((PenguinActivity) UnityPlayer.currentActivity).hideProgressDialog(
				UnityPlayer.currentActivity);
		PlatfromSdkSupport.onGotOrder(payParams, result);
	}

	@Override
	protected void onPreExecute() {

		((PenguinActivity) UnityPlayer.currentActivity).showProgressDialog(
				UnityPlayer.currentActivity, "正在获取订单号，请稍后...");
	}

}
