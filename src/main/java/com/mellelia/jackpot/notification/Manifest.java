/*
 * Holds a permission name constant inside a nested permission class.
 */
package com.mellelia.jackpot.notification;

public final class Manifest
{
	public static final class permission
	{
		public static final String MIPUSH_RECEIVE = "com.telrezo.penguin.permission.MIPUSH_RECEIVE";
	}
}
