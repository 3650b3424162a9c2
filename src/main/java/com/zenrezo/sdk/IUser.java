package com.zenrezo.sdk;

/**
 * A channel's user plugin (plugin type 1), reached through AvalonUser.
 */
public interface IUser {

	/**
	 * Whether this plugin handles the method of the given name.
	 */
	boolean isSupportMethod(String method);

	void login();

	void loginCustom(String customData);

	void switchLogin();

	void showAccountCenter();

	void logout();

	void submitExtraData(UserExtraData extraData);

	void exit();
}
