package com.mellelia.jackpot.notification;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.MessageForwardingService;
import com.mellelia.jackpot.JackpotActivity;

public class FirebaseMessagingActivity extends JackpotActivity
{
	// override
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Any existing Unity player is quit and cleared before the parent onCreate runs.
		if (null != mUnityPlayer) {
			mUnityPlayer.quit();
			mUnityPlayer = null;
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent (Intent intent)
	{
		// Call through to super.onNewIntent so that the active Intent can be updated.
		super.onNewIntent(intent);
		// Forward the new Intent to MessageForwardingService
		Intent forwardIntent = new Intent(this, MessageForwardingService.class);
		// MessageForwardingService expects the C2DM receive action, so a notification tapped while
		// running reaches the messaging handler.
		forwardIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
		forwardIntent.putExtras(intent);
		startService(forwardIntent);
	}
}
