// The start: plays Corona's part under Robolectric and runs the Lua app named by -Dmain.
package plugin.firebaseAnalytics;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;
import com.naef.jnlua.LuaState;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExampleApp
{
	@Test
	public void run() throws Exception
	{
		// Prints the Android log lines that Robolectric captures to the console, so the stubs'
		// output shows while the app runs.
		ShadowLog.stream = System.out;
		// setup() runs onCreate, which gives CoronaEnvironment the activity and context before Lua
		// requires the plugin.
		Robolectric.buildActivity(CoronaActivity.class).setup();
		CoronaRuntime runtime = new CoronaRuntime();
		LuaState L = runtime.getLuaState();
		// Without the property, example/main.lua is read relative to the working directory.
		L.load(new FileInputStream(System.getProperty("main", "example/main.lua")), "main");
		L.call(0, 0);
		// Tells every registered listener that the runtime is exiting.
		runtime.dispose();
	}
}
