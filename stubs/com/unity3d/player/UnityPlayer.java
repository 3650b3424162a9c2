package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the Unity engine's player view (the engine is not rebuilt here). It keeps the
 * activity that made it, and writes each message and touch that would go to the engine to the log
 * under the tag "Unity"; nothing is delivered.
 */
public class UnityPlayer extends View {
	public static Activity currentActivity;

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", "UnitySendMessage " + gameObject + " " + method + " " + message);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i("Unity", "touch " + MotionEvent.actionToString(event.getActionMasked()));
		return true;
	}

	/**
	 * The body is empty here, while Unity's quit shuts the player down.
	 */
	public void quit() {
	}
}
