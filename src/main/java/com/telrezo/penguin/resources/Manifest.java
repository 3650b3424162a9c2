/*
 * Declares the app's custom MiPush receive permission name as a constant.
 */
package com.telrezo.penguin.resources;

public final class Manifest {
	public static final class permission {
		public static final String MIPUSH_RECEIVE  = "com.telrezo.penguin.permission.MIPUSH_RECEIVE";
	}
}
