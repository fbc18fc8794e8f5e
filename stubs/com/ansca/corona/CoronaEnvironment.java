// Stand-in for Corona's CoronaEnvironment: the runtime's listeners, its activity and application context.
package com.ansca.corona;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class CoronaEnvironment
{
	static final List<CoronaRuntimeListener> listeners = new ArrayList<>();
	static CoronaActivity activity;
	static Context applicationContext;

	public static void addRuntimeListener(CoronaRuntimeListener listener)
	{
		listeners.add(listener);
	}

	public static Context getApplicationContext()
	{
		return applicationContext;
	}

	public static CoronaActivity getCoronaActivity()
	{
		return activity;
	}
}
