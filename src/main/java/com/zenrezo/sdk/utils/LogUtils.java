/*
 * Thin wrappers over Android logging that tag every error and info message with one fixed tag.
 */
package com.zenrezo.sdk.utils;

import android.util.Log;

public class LogUtils {

	public static void  e(String msg, Exception e) {
			Log.e("AvalonSDK", msg, e);
	}
	
	public static void  i(String msg){
		Log.i("AvalonSDK", msg);
	}
	
	
}
