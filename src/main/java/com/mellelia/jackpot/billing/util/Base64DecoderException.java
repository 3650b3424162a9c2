package com.mellelia.jackpot.billing.util;

/**
 * Thrown by Base64.decode for text that is not valid Base64.
 */
public class Base64DecoderException extends Exception {

	/**
	 * decode's message gives the bad character and its index, or the counts.
	 */
	public Base64DecoderException(String message) {
		super(message);
	}
}
