package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Google Play's buy screen: it answers at once with the answer that
 * InAppBillingServiceStandIn put in its intent, and finishes. The host hands that answer back to
 * the activity that started it (onActivityResult).
 */
public class BuyScreen extends Activity {
	static final String EXTRA_RESULT_CODE = "standin.RESULT_CODE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent answer = new Intent().putExtras(getIntent());
		answer.removeExtra(EXTRA_RESULT_CODE);
		setResult(getIntent().getIntExtra(EXTRA_RESULT_CODE, RESULT_CANCELED), answer);
		finish();
	}
}
