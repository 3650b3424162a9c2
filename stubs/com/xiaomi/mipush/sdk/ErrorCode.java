package com.xiaomi.mipush.sdk;

/**
 * Stand-in for the Xiaomi push SDK (not served by the registries): a command's result code.
 */
public class ErrorCode {
	public static final long SUCCESS = 0L;
}
