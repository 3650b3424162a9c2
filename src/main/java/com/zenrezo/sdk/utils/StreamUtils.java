/*
 * Closes a stream, logging any failure and rethrowing it wrapped in AvalonException, which the
 * caller must handle.
 */
package com.zenrezo.sdk.utils;

import com.zenrezo.sdk.AvalonException;

import java.io.Closeable;

public class StreamUtils {
	
	public static void close(Closeable stream) throws AvalonException {

		try {
			stream.close();
		} catch (Exception e) {
			LogUtils.e("error StreamUtils.close", e);
			throw new AvalonException(e);
		}
	}
}
