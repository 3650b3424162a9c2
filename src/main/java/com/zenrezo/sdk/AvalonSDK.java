package com.zenrezo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zenrezo.sdk.plugin.AvalonPay;
import com.zenrezo.sdk.plugin.AvalonUser;
import com.zenrezo.sdk.utils.LogUtils;
import com.zenrezo.sdk.utils.StreamUtils;
import com.zenrezo.sdk.verify.AvalonToken;
import com.zenrezo.sdk.verify.AvalonVerify;

import java.io.InputStream;
import java.util.Properties;

/**
 * The channel SDK: reads its settings, loads the channel's plugins, verifies logins with the game's
 * server and hands every result to the game's listener.
 */
public class AvalonSDK {

	private static final String SETTINGS_FILE = "avalon_sdk.properties";

	/**
	 * Created on the first getInstance call.
	 */
	private static AvalonSDK instance;

	/** The SDK's settings; PluginFactory reads the plugin classes from them. */
	final Properties settings = new Properties();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private Activity context;

	private IAvalonSDKListener listener;

	private AvalonToken uToken;

	private AvalonSDK() {}

	public static AvalonSDK getInstance() {
		if (instance == null) {
			instance = new AvalonSDK();
		}
		return instance;
	}

	public void setSDKListener(IAvalonSDKListener listener) {
		this.listener = listener;
	}

	/**
	 * Keeps the activity, reads the settings and loads the plugins; the listener gets onResult 1,
	 * or 2 when the settings can't be read.
	 */
	public void init(Activity activity) {
		context = activity;
		// Cleared so a later init keeps no keys from an earlier file.
		settings.clear();
		try {
			InputStream in = activity.getAssets().open(SETTINGS_FILE);
			try {
				settings.load(in);
			} finally {
				StreamUtils.close(in);
			}
		} catch (Exception e) {
			LogUtils.e("error AvalonSDK.init", e);
			// The listener must be set before init; on failure no plugin is loaded.
			listener.onResult(2, "init failed: " + SETTINGS_FILE + " can't be read");
			return;
		}
		// Plugins load only after the settings, since PluginFactory reads their classes from them.
		AvalonUser.getInstance().init();
		AvalonPay.getInstance().init();
		listener.onResult(1, "init success");
	}

	public Activity getContext() {
		return context;
	}

	public void runOnMainThread(Runnable runnable) {
		// On the main thread the runnable runs before this returns; from any other thread it runs
		// later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	public int getCurrChannel() {
		// A missing key gives 0 and spaces are trimmed (" 12 " gives 12); text that isn't a number
		// throws NumberFormatException.
		return Integer.parseInt(settings.getProperty("AVALON_CHANNEL", "0").trim());
	}

	public String getPlatform() {
		return settings.getProperty("AVALON_PLATFORM");
	}

	/** The game server's address, ending in '/'. */
	public String getServerUrl() {
		return settings.getProperty("AVALON_SERVER_URL");
	}

	/** The token of the last login that the game's server answered. */
	public AvalonToken getUToken() {
		return uToken;
	}

	/**
	 * A channel's login result: the listener gets it, and unless it is "fail" the game's server
	 * verifies it off the main thread; its token is kept and handed to onAuthResult.
	 */
	public void onLoginResult(final String result) {
		// The listener gets the raw result first, "fail" included, before any verification.
		listener.onLoginResult(result);
		if ("fail".equals(result)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// auth runs on this worker thread; uToken and the listener are touched only on the
				// main thread.
				final AvalonToken token = AvalonVerify.auth(result);
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// When several logins overlap, the answer that arrives last wins.
						uToken = token;
						listener.onAuthResult(token);
					}
				});
			}
		}).start();
	}

	/** The user plugin logged out: the token is dropped. */
	public void onLogout() {
		// Cleared first, so the listener already sees getUToken() return null.
		uToken = null;
		listener.onLogout();
	}

	public void onPayResult(PayResult result) {
		listener.onPayResult(result);
	}

	// The activity's events: the official channel's plugins take none of them.
	public void onCreate() {}

	public void onStart() {}

	public void onRestart() {}

	public void onResume() {}

	public void onPause() {}

	public void onStop() {}

	public void onDestroy() {}

	public void onNewIntent(Intent intent) {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
