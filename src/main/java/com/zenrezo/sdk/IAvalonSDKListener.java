package com.zenrezo.sdk;

import com.zenrezo.sdk.verify.AvalonToken;

/**
 * The game's listener for the SDK's results.
 */
public interface IAvalonSDKListener {

	/** A status code (1 init succeeded, 2 init failed, ...) and its message. */
	void onResult(int statusCode, String message);

	void onInitResult(InitResult initResult);

	/** The channel's login result, or "fail". */
	void onLoginResult(String result);

	/** The game server's answer to a login. */
	void onAuthResult(AvalonToken authResult);

	/**
	 * Called after AvalonSDK has dropped its token.
	 */
	void onLogout();

	void onSwitchAccount();

	void onSwitchAccount(String result);

	/**
	 * Called with the pay plugin's result through AvalonSDK.onPayResult.
	 */
	void onPayResult(PayResult result);
}
