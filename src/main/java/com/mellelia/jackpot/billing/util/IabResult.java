package com.mellelia.jackpot.billing.util;

/**
 * The outcome of an in-app billing operation: a response code (0 is success; Google Play's codes
 * are positive, IabHelper's own are negative) and a message.
 */
public class IabResult {

	private final int mResponse;

	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		// Only 0 is success; every other code, positive or negative, is a failure.
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mResponse + ", " + mMessage;
	}
}
