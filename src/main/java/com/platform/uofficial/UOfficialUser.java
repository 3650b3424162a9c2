package com.platform.uofficial;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenrezo.sdk.AvalonSDK;
import com.zenrezo.sdk.IUser;
import com.zenrezo.sdk.UserExtraData;
import com.zenrezo.sdk.utils.Arrays;
import com.zenrezo.sdk.utils.HttpUtils;
import com.zenrezo.sdk.utils.LogUtils;

import org.json.JSONObject;

/**
 * The official channel's user plugin: login through WeChat (its answer comes to WXEntryActivity) or
 * with the game's own login data.
 */
public class UOfficialUser implements IUser {

	/**
	 * isSupportMethod answers true only for these names.
	 */
	private static final String[] SUPPORTED_METHODS = { "login", "loginCustom", "switchLogin", "logout",
			"submitExtraData", "exit", "weixin" };

	@Override
	public boolean isSupportMethod(String method) {
		return Arrays.contain(SUPPORTED_METHODS, method);
	}

	/** Asks WeChat for the user's authorisation; without WeChat the login fails at once. */
	@Override
	public void login() {
		Activity activity = AvalonSDK.getInstance().getContext();
		IWXAPI api = WXAPIFactory.createWXAPI(activity, ThirdLoginConstant.WX_APP_ID, true);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// WeChat returns this state with its answer, so the receiver can match the answer to this
		// request.
		req.state = "avalon_login";
		// Short-circuit order: registerApp runs only when WeChat is installed, and sendReq only
		// after registering; any false reports "fail", which skips server verification.
		if (!api.isWXAppInstalled() || !api.registerApp(ThirdLoginConstant.WX_APP_ID) || !api.sendReq(req)) {
			LogUtils.i("WeChat can't take the login request");
			AvalonSDK.getInstance().onLoginResult("fail");
		}
	}

	@Override
	public void loginCustom(String customData) {
		// customData goes to the server for verification unchanged; the exact text "fail" counts
		// as a failed login.
		AvalonSDK.getInstance().onLoginResult(customData);
	}

	@Override
	public void switchLogin() {
		// The old token is dropped and the listener told before the new login starts.
		logout();
		login();
	}

	@Override
	public void showAccountCenter() {
		// the official channel has no account center
	}

	@Override
	public void logout() {
		AvalonSDK.getInstance().onLogout();
	}

	/** Sends the role data to the game's server, off the main thread. */
	@Override
	public void submitExtraData(final UserExtraData data) {
		// Runs on a new thread; any failure, network or JSON, is only logged, and the caller hears
		// nothing back.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject role = new JSONObject();
					role.put("dataType", data.getDataType());
					role.put("roleID", data.getRoleID());
					role.put("roleName", data.getRoleName());
					role.put("roleLevel", data.getRoleLevel());
					role.put("roleCreateTime", data.getRoleCreateTime());
					role.put("roleLvChangeTime", data.getRoleLvChangeTime());
					role.put("serverID", data.getServerID());
					role.put("serverName", data.getServerName());
					role.put("moneyNum", data.getMoneyNum());
					// The path is appended directly, so the server URL must end in '/'.
					HttpUtils.httpPost(AvalonSDK.getInstance().getServerUrl() + "user/submitRoleData", role.toString());
				} catch (Exception e) {
					LogUtils.e("error UOfficialUser.submitExtraData", e);
				}
			}
		}).start();
	}

	@Override
	public void exit() {
		// Finishes the activity that was given to AvalonSDK.init.
		AvalonSDK.getInstance().getContext().finish();
	}
}
