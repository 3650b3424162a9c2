package com.zenrezo.sdk;

/**
 * A failure inside the SDK, wrapping its cause.
 */
public class AvalonException extends Exception {

	/**
	 * The wrapped exception is returned by getCause().
	 */
	public AvalonException(Exception cause) {
		super(cause);
	}
}
