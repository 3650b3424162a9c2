/*
 * Hosts the Unity player and connects it to the Avalon SDK. onCreate stores this instance for
 * static access, registers a listener whose callbacks hop to the UI thread and send JSON or plain
 * strings to Unity's "AvalonSupport" object, and then initialises the SDK. Each lifecycle method
 * calls super first and then forwards the event to the SDK singleton. It also owns the single
 * progress dialog that OrderTask shows and hides.
 */
package com.telrezo.penguin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenrezo.sdk.AvalonSDK;
import com.zenrezo.sdk.IAvalonSDKListener;
import com.zenrezo.sdk.ILoadingActivity;
import com.zenrezo.sdk.InitResult;
import com.zenrezo.sdk.PayResult;
import com.zenrezo.sdk.utils.LogUtils;
import com.zenrezo.sdk.verify.AvalonToken;
import com.mellelia.jackpot.JackpotActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class PenguinActivity extends JackpotActivity implements
		ILoadingActivity {
	/**
	 * Null until onCreate runs; MiPushMessageReceiver reads it to reach the UI thread.
	 */
	static PenguinActivity self;

	public static PenguinActivity getSelf() {
		return self;
	}

	/**
	 * Null means no dialog is open; showProgressDialog creates one only when this is null, and
	 * hideProgressDialog clears it so the next show builds a new dialog.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected Class[] getDefaultClasses() {
		return new Class[0];
	}

	@Override
	public void hideProgressDialog(Activity activity) {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AvalonSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Done before anything else so PenguinSupport's static helpers have an activity to take a
		// context from.
		PenguinSupport.Init(this);

		CrashReport.initCrashReport(getApplicationContext());

		self = this;

		// The listener is registered before init at the end of onCreate so callbacks raised during
		// initialisation are not missed.
		AvalonSDK.getInstance().setSDKListener(new IAvalonSDKListener() {
			@Override
			public void onAuthResult(final AvalonToken authResult) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Sent on both success and failure, for example
							// {"isSuceed":false,"userId":...,"userName":...,"token":...}; Unity
							// reads isSuceed to tell them apart.
							JSONObject loginInfo = new JSONObject();
							loginInfo.put("isSuceed", authResult.isSuc());
							loginInfo.put("userId", authResult.getUserID());
							loginInfo.put("userName", authResult.getUsername());
							loginInfo.put("token", authResult.getToken());
							if (authResult.isSuc()) {
								LogUtils.i("获取Token成功");
							} else {
								LogUtils.i("获取Token失败");
							}
							UnityPlayer.UnitySendMessage("AvalonSupport",
									"LoginCallBack", loginInfo.toString());
							Log.d("AvalonSDK", "CALL UNITY END!!");
						} catch (JSONException e) {
							LogUtils.e("error AvalonVerify.parseAuthResult", e);
						}
					}
				});
			}

			@Override
			public void onInitResult(InitResult initResult) {
			}

			@Override
			public void onLoginResult(final String result) {
				Log.d("AvalonSDK", "The sdk login result is " + result);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only the exact string "fail" notifies Unity, with an empty argument; any
						// other result is just logged above.
						if ("fail".equals(result)) {
							LogUtils.i("登录失败" + result);
							UnityPlayer.UnitySendMessage("AvalonSupport",
									"SdkLoginFail", "");
						}
					}
				});
			}

			@Override
			public void onLogout() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtils.i("个人中心退出帐号成功");
					}
				});
			}

			@Override
			public void onPayResult(final PayResult result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject payInfo = new JSONObject();
							// Success sends {"isSuceed":true}; failure adds "extra" with the SDK's
							// fail reason.
							payInfo.put("isSuceed", result.isSuc());

							if (!result.isSuc()) {
								payInfo.put("extra", result.getFailRes());
								LogUtils.i("支付失败,商品:" + result.getProductID()
										+ "失败原因：" + result.getFailRes());
							}
							UnityPlayer.UnitySendMessage("AvalonSupport",
									"PayCallBack", payInfo.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onResult(final int statusCode, final String message) {
				// Posted through the SDK's own main-thread helper; nothing here reaches Unity, it
				// only logs.
				AvalonSDK.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						Log.d("AvalonSDK", "onResult:" + message);
						// Codes 1, 2, 5, 23 and 24 log a fixed text, 8 logs nothing, and any other
						// code logs the message it came with.
						switch (statusCode) {
						case 1:
							LogUtils.i("初始化成功");
							break;
						case 2:
							LogUtils.i("初始化失败");
							break;
						case 5:
							LogUtils.i("登录失败");
							break;
						case 23:
							LogUtils.i("分享成功");
							break;
						case 24:
							LogUtils.i("分享失败");
							break;
						case 8:
							break;
						default:
							LogUtils.i(message);
							break;
						}
					}});
			}

			@Override
			public void onSwitchAccount() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtils.i("切换帐号成功");
					}
				});
			}

			@Override
			public void onSwitchAccount(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtils.i("切换帐号callback");
						// Any result except "fail" is passed to Unity unchanged as the new account
						// data.
						if (!"fail".equals(result)) {
							UnityPlayer.UnitySendMessage("AvalonSupport",
									"OnChangeAccount", result);
						}
					}
				});
			}

		});

		// init must come before onCreate so the SDK is set up before it receives lifecycle events.
		AvalonSDK.getInstance().init(this);
		AvalonSDK.getInstance().onCreate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AvalonSDK.getInstance().onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AvalonSDK.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AvalonSDK.getInstance().onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AvalonSDK.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AvalonSDK.getInstance().onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AvalonSDK.getInstance().onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AvalonSDK.getInstance().onStop();
	}

	@Override
	public void showProgressDialog(Activity activity, String text) {
		// A second call while a dialog is open is ignored, keeping the first text.
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(activity);
			this.progressDialog.setIndeterminate(true);
			// Cancelling only dismisses the dialog because the listener is empty; the field stays
			// set, so later shows do nothing until hideProgressDialog runs.
			this.progressDialog.setCancelable(true);
			this.progressDialog.setMessage(text);
			this.progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			this.progressDialog.show();
		}
	}
}
