package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Xiaomi push SDK's connection service (not served by the registries; the push
 * server is not rebuilt): a plain service that keeps running once started and connects nowhere.
 */
public class XMPushService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
