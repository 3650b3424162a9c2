/*
 * Holds mutable static identifiers for third-party login: two app keys, an authorization scope
 * left null, and a redirect URL.
 */
package com.platform.uofficial;

public class ThirdLoginConstant {
	
	/**
	 * 微信应用的APP_ID
	 */
	public static String WX_APP_ID = "YOUR_WX_APP_ID";
	/**
	 * 微博应用的APP_KEY
	 */
	public static String WB_APP_KEY = "YOUR_WB_APP_KEY";

	/**
	 * 微博授权的Scope
	 */
	public static String WB_SCOPE = null;

	/**
	 * 微博授权回调地址
	 */
	public static String WB_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
}
