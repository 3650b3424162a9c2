package com.zenrezo.sdk;

import android.text.TextUtils;

import com.zenrezo.sdk.utils.LogUtils;

/**
 * Makes the channel's plugins (1 user, 2 pay) from the classes that the SDK's settings name.
 */
public class PluginFactory {

	private static PluginFactory instance;

	private PluginFactory() {}

	public static PluginFactory getInstance() {
		if (instance == null) {
			instance = new PluginFactory();
		}
		return instance;
	}

	private String pluginClass(int type) {
		// Only 1 (user) and 2 (pay) map to a settings key. Any other type gives null, so
		// isSupportPlugin is false and initPlugin returns null.
		String key = type == 1 ? "AVALON_USER_PLUGIN" : type == 2 ? "AVALON_PAY_PLUGIN" : null;
		return key == null ? null : AvalonSDK.getInstance().settings.getProperty(key);
	}

	public boolean isSupportPlugin(int type) {
		return !TextUtils.isEmpty(pluginClass(type));
	}

	/** A new plugin of the type, or null when none is named or it can't be made. */
	public Object initPlugin(int type) {
		String name = pluginClass(type);
		if (TextUtils.isEmpty(name)) {
			LogUtils.i("no plugin of type " + type);
			return null;
		}
		try {
			// Needs a public no-argument constructor. Any failure to load or make the class is
			// logged and gives null.
			return Class.forName(name).newInstance();
		} catch (Exception e) {
			LogUtils.e("error PluginFactory.initPlugin " + name, e);
			return null;
		}
	}
}
