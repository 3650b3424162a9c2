package com.zenrezo.sdk;

/**
 * A channel's pay plugin (plugin type 2), reached through AvalonPay.
 */
public interface IPay {

	/**
	 * Whether this plugin handles the method of the given name.
	 */
	boolean isSupportMethod(String method);

	void pay(PayParams data);
}
