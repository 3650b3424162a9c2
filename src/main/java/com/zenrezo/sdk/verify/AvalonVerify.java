package com.zenrezo.sdk.verify;

import com.zenrezo.sdk.AvalonSDK;
import com.zenrezo.sdk.utils.HttpUtils;
import com.zenrezo.sdk.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies a channel's login result with the game's server.
 */
public class AvalonVerify {

	/** Blocks on the network: call it off the main thread. An unreachable server gives a refused token. */
	public static AvalonToken auth(String loginResult) {
		AvalonSDK sdk = AvalonSDK.getInstance();
		try {
			JSONObject body = new JSONObject();
			// The channel's login result goes to the server verbatim as "extension".
			body.put("channel", sdk.getCurrChannel());
			body.put("platform", sdk.getPlatform());
			body.put("extension", loginResult);
			// Any failure to post, including timeouts and HTTP errors, ends in the catch below as
			// a refused token, so callers never see an exception.
			return parseAuthResult(HttpUtils.httpPost(sdk.getServerUrl() + "user/verify", body.toString()));
		} catch (Exception e) {
			LogUtils.e("error AvalonVerify.auth", e);
			return new AvalonToken();
		}
	}

	/** {"state":1,"data":{"userID","username","token"}} is a verified login; anything else a refusal. */
	public static AvalonToken parseAuthResult(String authResult) {
		try {
			JSONObject json = new JSONObject(authResult);
			// A missing or non-numeric state reads as 0 and is refused.
			if (json.optInt("state") != 1) {
				LogUtils.i("login refused: " + json.optString("msg"));
				return new AvalonToken();
			}
			JSONObject data = json.getJSONObject("data");
			// All three fields are required; a missing one throws and gives a refused token.
			return new AvalonToken(data.getString("userID"), data.getString("username"), data.getString("token"));
		} catch (JSONException e) {
			LogUtils.e("error AvalonVerify.parseAuthResult", e);
			return new AvalonToken();
		}
	}
}
