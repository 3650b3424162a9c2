package com.mellelia.jackpot.billing.util;

/**
 * Thrown when an operation needs Google Play's billing service and no connection to it came.
 */
public class MissingBillingServiceException extends Exception {

	/**
	 * Thrown by IabHelper.waitServiceAssignment; the message names the operation.
	 */
	public MissingBillingServiceException(String message) {
		super(message);
	}
}
