// Stand-in for Corona's CoronaActivity: the app's activity, known to CoronaEnvironment while it lives.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

public class CoronaActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CoronaEnvironment.applicationContext = getApplicationContext();
		CoronaEnvironment.activity = this;
	}

	@Override
	protected void onDestroy()
	{
		CoronaEnvironment.activity = null;
		super.onDestroy();
	}
}
