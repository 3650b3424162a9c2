package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for Firebase's Unity messaging service (not served by the registries): it takes the
 * forwarded intent, logs it and stops.
 */
public class MessageForwardingService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("MessageForwardingService", "forwarded " + intent);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
