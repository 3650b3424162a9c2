package com.xiaomi.channel.commonutils.file;

import android.os.Environment;

/**
 * Stand-in for a file helper of the Xiaomi push SDK (not served by the registries).
 */
public class c {
	/** True when external storage is mounted for writing. */
	public static boolean d() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
