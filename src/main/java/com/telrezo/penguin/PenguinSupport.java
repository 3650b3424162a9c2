/*
 * Static helpers that Unity can call to reach the Mi push client and the Avalon user plugin. Init
 * stores the activity, and each push call uses that activity's application context, so Init must
 * run first; PenguinActivity.onCreate does this. Every call that takes an optional category
 * argument passes null for it.
 */
package com.telrezo.penguin;

import com.zenrezo.sdk.plugin.AvalonUser;
import com.xiaomi.mipush.sdk.MiPushClient;

public class PenguinSupport
{
    static PenguinActivity act;

    public static void Init(PenguinActivity activity)
    {
        act = activity;
    }

    public static boolean IsWeChatSupport()
    {
        // Asks the user plugin whether the "weixin" channel is supported.
        return AvalonUser.getInstance().isSupport("weixin");
    }

	public static void clearNotification (final int id) {
		// Any negative id clears every notification; for example -1 clears all, while 3 clears
		// only notification 3.
		if (id < 0) {
			MiPushClient.clearNotification(act.getApplicationContext());
		} else {
			MiPushClient.clearNotification(act.getApplicationContext(), id);
		}
	}

	public static String getRegId() {
		return MiPushClient.getRegId(act.getApplicationContext());
	}

	public static void pausePush() {
		MiPushClient.pausePush(act.getApplicationContext(), null);		
	}

	public static void registerPush(String appId, String appKey) {
		MiPushClient.registerPush(act.getApplicationContext(), appId, appKey);
	}

	public static void resumePush() {
		MiPushClient.resumePush(act.getApplicationContext(), null);
	}

	public static void setAcceptTime(int startHour, int startMin, int endHour, int endMin) {		
		MiPushClient.setAcceptTime(act.getApplicationContext(), startHour, startMin, endHour, endMin, null);
	}

	public static void setAlias(String alias) {
		MiPushClient.setAlias(act.getApplicationContext(), alias, null);		
	}

	public static void subscribe(String topic) {
		MiPushClient.subscribe(act.getApplicationContext(), topic, null);
	}

	public static void unregisterPush() {
		MiPushClient.unregisterPush(act.getApplicationContext());		
	}

	public static void unsetAlias(String alias) {
		MiPushClient.unsetAlias(act.getApplicationContext(), alias, null);
	}

	public static void unsubscribe(String topic) {
		MiPushClient.unsubscribe(act.getApplicationContext(), topic, null);
	}
}
