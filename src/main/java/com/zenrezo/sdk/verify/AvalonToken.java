package com.zenrezo.sdk.verify;

/**
 * The game server's answer to a login: the user and the token, or a refusal (isSuc false).
 */
public class AvalonToken {

	/**
	 * suc is true only through the three-argument constructor. A refused token has null userID,
	 * username and token.
	 */
	private final boolean suc;
	private final String userID;
	private final String username;
	private final String token;

	/** A refused or unverified login. */
	public AvalonToken() {
		this(false, null, null, null);
	}

	public AvalonToken(String userID, String username, String token) {
		this(true, userID, username, token);
	}

	private AvalonToken(boolean suc, String userID, String username, String token) {
		this.suc = suc;
		this.userID = userID;
		this.username = username;
		this.token = token;
	}

	public boolean isSuc() {
		return suc;
	}

	public String getUserID() {
		return userID;
	}

	public String getUsername() {
		return username;
	}

	public String getToken() {
		return token;
	}
}
