/*
 * Hosts the purchase UI. onCreate reads the SKU and payload set by BillingService.purchase and
 * passes this activity to launchPurchaseFlow, and each activity result goes back to
 * BillingService.
 */
package com.mellelia.jackpot.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseProxyActivity extends Activity {

	static final String TAG = "PurchaseProxyActivity";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BillingService finishes this activity itself, after the purchase result or a failed
        // result handling.
        BillingService.INSTANCE.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		String sku = intent.getStringExtra(BillingService.PURCHASE_INTENT_SKU);
		String payload = intent.getStringExtra(BillingService.PURCHASE_INTENT_DEVELOPER_PAYLOAD);

	    // The extras may be null if absent; they are passed on unchecked.
	    BillingService.INSTANCE.launchPurchaseFlow(this, sku, payload);
	}
}
