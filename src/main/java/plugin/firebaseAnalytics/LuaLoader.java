/*
 * Exposes a Lua library for Corona apps on Android that forwards calls to Firebase Analytics and
 * Crashlytics. When Lua loads the plugin, invoke registers seven named functions under the library
 * name it is given. init must run first, because it stores the FirebaseAnalytics instance in a
 * shared field that LogEvent, LogScreen and SetUserProperties use. A shared debug flag, set from
 * Lua through SetDebugMode, controls both print_debug output and the forced crash test.
 */
package plugin.firebaseAnalytics;

import android.content.Context;
import android.os.Bundle;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{	
	private static final String PLUGIN_VERSION = "plugin.firebase 1.04";
	/**
	 * Starts false, so logging and testForcedCrash do nothing until Lua calls SetDebugMode(true).
	 */
	private boolean debug_mode = false; // plugin debug
	
	/**
	 * Holds a Lua registry reference, with -1 meaning no reference is held.
	 */
	private int fListener; // used for Corona Lua event listener
	private FirebaseAnalytics mFirebaseAnalytics;
	
	@SuppressWarnings("unused")
	public LuaLoader()
	{
		fListener = -1;

		// Set up this plugin to listen for Corona runtime events which allow us to dispose this plugin object.
		CoronaEnvironment.addRuntimeListener(this);		
	}
	
	private void print_debug( String arg )
	{
		if ( debug_mode )
		{
			System.out.println( PLUGIN_VERSION + ": " + arg );
		}
	}
	
	@Override
	public int invoke(LuaState L) 
	{	
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] 
		{
			new init(),
			new LogEvent(),
			new SetUserProperties(),
			new LogScreen(),
			new LogError(),
			new SetDebugMode(),
			new testForcedCrash()
		};
		// The library name is read from stack index 1. register builds the table of functions and
		// leaves it on the stack, so returning 1 hands that table back to the caller.
		String libName = L.toString( 1 );
		L.register(libName, luaFunctions);
		
		return 1;
	}
	
	//-------------------------------------------------------------------
	
	@Override
	public void onLoaded(CoronaRuntime runtime) 
	{
	}

	@Override
	public void onStarted(CoronaRuntime runtime) 
	{
	}

	@Override
	public void onSuspended(CoronaRuntime runtime) 
	{
	}

	@Override
	public void onResumed(CoronaRuntime runtime) 
	{
	}

	@Override
	public void onExiting(CoronaRuntime runtime) 
	{
		// On exit, the registry reference is released and the field is reset to -1.
		LuaState L = runtime.getLuaState();

		CoronaLua.deleteRef( L, fListener );
		fListener = -1;
	}
	
	static String getStringFrom(LuaState L,int index)
	{
		String rc = "";
		// Branches on the type at index. A numeric entry comes back through
		// String.valueOf(double), so 3 becomes "3.0".
		LuaType type = L.type(index);
		
		  switch (type)  
		  {    
		       case NUMBER: 
		      {
		    	  rc = String.valueOf(L.toNumber(index));	    	  
		    	  break;
		      }
		      default:   		     
		      {
		    	  rc = L.toString(index);
		    	  break;
		      }    
		  } 
		return rc;
	}	
	
	private class init implements NamedJavaFunction 
	{
		@Override
		public String getName() 
		{
			return "init";
		}
		@Override
		public int invoke(LuaState L) 
		{			
			print_debug( "init plugin.firebaseAnalytics v: " + PLUGIN_VERSION);
			
			Context context = CoronaEnvironment.getApplicationContext();
			// The instance comes from the application context and is kept for the functions
			// registered alongside this one.
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            
			L.pushBoolean(true);
			
			
			return 1;
		}
	}
	
	private class SetDebugMode implements NamedJavaFunction 
	{
		@Override
		public String getName() 
		{
			return "SetDebugMode";
		}
		@Override
		public int invoke(LuaState L)
		{
			// checkBoolean raises a Lua error if argument 1 is not a boolean.
			debug_mode = L.checkBoolean(1);
			return 0;
		}
	}
	
 
	 private class testForcedCrash implements NamedJavaFunction 
	{
		@Override
		public String getName() 
		{
			return "testForcedCrash";
		}
		@Override
		public int invoke(LuaState L) 
		{
			// Outside debug mode this call does nothing.
			if (debug_mode)
			{
				print_debug( "Forced crash" );
				Crashlytics.getInstance().crash();
			}
			return 0;
		}
	}
	 
	 private class LogError implements NamedJavaFunction 
	 {
		@Override
		public String getName() 
		{
			return "LogError";
		}
		@Override
		public int invoke(LuaState L) 
		{
			String str = L.checkString(1);
			if( null != str )
			{
				print_debug( "Corona exception: " + str );
				
				// The message is recorded both as a log line and as a non-fatal exception that
				// carries the same text.
				Crashlytics.log(str);
				Crashlytics.logException(new Exception(str));
			}
			return 0;
		}
	 }
	 
	 private class LogScreen implements NamedJavaFunction 
	 {
		@Override
		public String getName() 
		{
			return "LogScreen";
		}
		@Override
		public int invoke(LuaState L) 
		{
			final String screen_name = L.checkString(1);
			
			if( null != screen_name )
			{
				print_debug( "Log screen: " + screen_name );
				final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
				// If there is no activity, the screen is not logged.
				if ( activity == null ) 
				{
					return 0;
				}
				// setCurrentScreen is posted to the UI thread, so it runs after this function has
				// already returned 0 to Lua.
				activity.runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						mFirebaseAnalytics.setCurrentScreen(activity, screen_name, null);
					}
				});
				
			}
			return 0;
		}
	 }
	 
	 private class SetUserProperties implements NamedJavaFunction
	 {
		 @Override
		 public String getName() 
		 {
			 return "SetUserProperties";
		 }

		 @Override
		 public int invoke(LuaState L) 
		 {			
			 String key = L.checkString(1);
			 String value = L.checkString(2);			 
			 
			 // checkString raises a Lua error unless both arguments are strings.
			 mFirebaseAnalytics.setUserProperty(key, value);
			 
			 return 0;
		 }
	 }
	 
	private class LogEvent implements NamedJavaFunction
	{
		@Override
		public String getName() 
		{
			return "LogEvent";
		}
	
		@Override
		public int invoke(LuaState L) 
		{
			
			String event = L.checkString(1);
			
			if( null != event )
			{
				{
					Bundle bundle = new Bundle();
					
					// The table is at stack index 2. Each call to next pops the previous key, then
					// pushes the next key and its value, leaving the value at -1 and the key at
					// -2.
					L.pushNil(); // nil to start the loop
					while (L.next(2))
					{
						String stringValue = getStringFrom(L,-1);
						boolean boolValue = false;
						double myNum = 0;
						boolean isnum = false;
						int valtype = 0; //0-bool or num, 1 string
						// Booleans are tested before numbers. Under Lua rules, a numeric string
						// such as "3" passes isNumber and is stored as the double 3.0.
						if (L.isBoolean(-1)) 
						{
							boolValue = L.checkBoolean(-1);
						}
						else if (L.isNumber(-1))
						{
							isnum = true;
							myNum = L.checkNumber(-1);
						}
						else
						{
							valtype = 1;
						}
					
						// Keys also go through getStringFrom, so an array-style table gives keys
						// such as "1.0".
						String key = getStringFrom(L,-2);
						
						print_debug( "key " + key + " value1 " + stringValue + " value2 " + boolValue + " isnum " + isnum + " myNum " + myNum);

						// For {level=3, won=true, name="x"}, this produces putDouble("level",
						// 3.0), putBoolean("won", true) and putString("name", "x").
						if ((key != null) && (stringValue != null) && (valtype == 1) && !isnum)
						{
							print_debug( key + ": (string)" + stringValue);
							bundle.putString(key, stringValue);
						}
						else if ((key != null) && (valtype == 0) && !isnum)
						{
							print_debug( key + ": (boolean)" + boolValue);							
							bundle.putBoolean(key, boolValue);
						}
						else if ((key != null) && (valtype == 0) && isnum)
						{
							print_debug( key + ": (number)" + myNum);
							bundle.putDouble(key, myNum);
						}
							
						// Only the value is popped, so the key stays on top for the next call to
						// next.
						L.pop(1);
					}
					
					// The event is sent even if the table adds no entries to the bundle.
					mFirebaseAnalytics.logEvent(event, bundle );	
				}				
			}	
			return 0;
		}
	}
}
