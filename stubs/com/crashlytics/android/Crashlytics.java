// Stand-in for Crashlytics: sends nothing and writes what the app gives it to the device log.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics
{
	private static final String TAG = "Crashlytics";
	public static Crashlytics getInstance()
	{
		return new Crashlytics();
	}

	public static void log(String msg)
	{
		Log.i(TAG, msg);
	}

	public static void logException(Throwable throwable)
	{
		Log.w(TAG, "non-fatal", throwable);
	}

	public void crash()
	{
		throw new RuntimeException("Forced crash");
	}
}
