// Stand-in for Firebase Analytics: sends nothing and writes what the app gives it to the device log.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics
{
	private static final String TAG = "FirebaseAnalytics";
	private static final FirebaseAnalytics instance = new FirebaseAnalytics();

	public static FirebaseAnalytics getInstance(Context context)
	{
		return instance;
	}

	public void logEvent(String name, Bundle params)
	{
		String text = "logEvent " + name;
		for (String key : params.keySet())
		{
			Object value = params.get(key);
			text += " " + key + "=" + value + " (" + value.getClass().getSimpleName() + ")";
		}
		Log.i(TAG, text);
	}

	public void setUserProperty(String name, String value)
	{
		Log.i(TAG, "setUserProperty " + name + "=" + value);
	}

	/**
	 * Ignores screenClassOverride, which Firebase records as the screen class instead of the
	 * activity's.
	 */
	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride)
	{
		Log.i(TAG, "setCurrentScreen " + screenName + " on " + activity.getClass().getSimpleName());
	}
}
