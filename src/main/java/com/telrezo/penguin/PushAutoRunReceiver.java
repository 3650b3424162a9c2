/*
 * Starts the push library's XMPushService for every broadcast this receiver gets, ignoring the
 * intent's action and extras.
 */
package com.telrezo.penguin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.push.service.XMPushService;

public class PushAutoRunReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent xmService = new Intent(context, XMPushService.class);
		context.startService(xmService);
	}

}
