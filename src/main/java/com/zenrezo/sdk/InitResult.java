package com.zenrezo.sdk;

/**
 * The result of a channel's own initialisation; the official channel has none to give.
 */
public class InitResult {
}
