/*
 * Wraps android.util.Log under one fixed tag and drops every message unless setLoggable has
 * switched logging on. ActivityCallback does this on each resume, based on the app's debuggable
 * flag.
 */
package com.mellelia.jackpot.notification;

/**
 * Androidログ
 */
public class Log
{
	/** onResumeで設定されるため、デフォルトはfalse */
	private static boolean loggable = false;

	private static final String TAG = "Jackpot Android";

	public static void d(CharSequence message) {
		// toString runs only when logging is on, so a null message fails only then.
		if (loggable) {
			android.util.Log.d(TAG, message.toString());
		}
	}
	public static void d(CharSequence message, Throwable throwable) {
		if (loggable) {
			android.util.Log.d(TAG, message.toString(), throwable);
		}
	}
	public static void e(CharSequence message) {
		if (loggable) {
			android.util.Log.e(TAG, message.toString());
		}
	}
	public static void e(CharSequence message, Throwable throwable) {
		if (loggable) {
			android.util.Log.e(TAG, message.toString(), throwable);
		}
	}

	public static void setLoggable(boolean value) {
		loggable = value;
	}
}
