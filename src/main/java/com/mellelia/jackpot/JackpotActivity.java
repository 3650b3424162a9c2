package com.mellelia.jackpot;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Unity's activity that hands its lifecycle on to the static hooks of the plug-in classes.
 */
public class JackpotActivity extends UnityPlayerActivity
{
	/**
	 * The classes whose static onCreate(Bundle), onNewIntent(Intent), onResume() and onStop() are
	 * called; a class without one of them is skipped for that call.
	 */
	protected Class[] getDefaultClasses()
	{
		// The hooks run in this array's order for every lifecycle call.
		return new Class[] {
			com.mellelia.jackpot.notification.ActivityCallback.class,
			com.mellelia.jackpot.platformmessage.ActivityCallback.class
		};
	}

	// override
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Unity's own handling runs before any plug-in hook sees the event.
		super.onCreate(savedInstanceState);
		callDefaultClasses("onCreate", new Class[] { Bundle.class }, savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		callDefaultClasses("onNewIntent", new Class[] { Intent.class }, intent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		callDefaultClasses("onResume", new Class[0]);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		callDefaultClasses("onStop", new Class[0]);
	}

	// private
	private void callDefaultClasses(String name, Class[] parameterTypes, Object... args)
	{
		for (Class c : getDefaultClasses()) {
			Method method;
			try {
				// getMethod finds only public methods, inherited ones included, with exactly these
				// parameter types; a class without such a method is skipped.
				method = c.getMethod(name, parameterTypes);
			} catch (NoSuchMethodException e) {
				continue;
			}
			try {
				// The receiver is null, so each hook must be static; an instance method would
				// throw NullPointerException here.
				method.invoke(null, args);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				// The hook's own exception becomes the cause, not the reflection wrapper; the
				// classes after it in the list are not called.
				throw new RuntimeException(e.getCause());
			}
		}
	}
}
