package com.zenrezo.sdk;

import android.app.Activity;

/**
 * The SDK's activity shows a progress dialog while a request runs.
 */
public interface ILoadingActivity {

	/**
	 * The activity is the one the dialog is shown over.
	 */
	void showProgressDialog(Activity activity, String text);

	void hideProgressDialog(Activity activity);
}
