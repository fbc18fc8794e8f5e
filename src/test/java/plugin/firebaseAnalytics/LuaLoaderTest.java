/*
 * Drives the plugin as a Lua app would: each test builds a Robolectric CoronaActivity and a
 * CoronaRuntime, requires plugin.firebaseAnalytics as F inside a snippet, and checks either the
 * snippet's returned string or what the Firebase and Crashlytics stubs wrote to the Robolectric
 * log. The activity has to exist before any Lua runs, since the stub environment learns the
 * activity and context in onCreate.
 */
package plugin.firebaseAnalytics;

import static org.junit.Assert.assertEquals;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;
import com.naef.jnlua.LuaState;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest
{
	/**
	 * JUnit makes a new instance for each test, so every test gets its own activity and Lua state.
	 */
	private final ActivityController<CoronaActivity> activity = Robolectric.buildActivity(CoronaActivity.class).setup();
	private final CoronaRuntime runtime = new CoronaRuntime();

	private String run(String lua)
	{
		LuaState L = runtime.getLuaState();
		// Each call loads a new chunk on the same state, and require hands back the cached module
		// after the first load.
		L.load(new ByteArrayInputStream(("F = require 'plugin.firebaseAnalytics' " + lua).getBytes()), "test");
		L.call(0, 1);
		return L.toString(-1);
	}

	private String log(String tag)
	{
		String text = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			text += item.msg + (item.throwable == null ? "\n" : " " + item.throwable + "\n");
		}
		return text;
	}

	@Test
	public void loadGivesTheSevenFunctions()
	{
		assertEquals("LogError LogEvent LogScreen SetDebugMode SetUserProperties init testForcedCrash",
			run("local t = {} for k in pairs(F) do t[#t + 1] = k end table.sort(t) return table.concat(t, ' ')"));
		runtime.dispose();
	}

	@Test
	public void initReturnsTrue()
	{
		assertEquals("true", run("return tostring(F.init())"));
	}

	@Test
	public void logEventTypesEachParam()
	{
		run("F.init() F.LogEvent('up', { level = 3, hard = true }) F.LogEvent('loadout', { 'sword' })");
		// Lua numbers arrive as Double, so 3 logs as 3.0, and the array key 1 logs as 1.0.
		assertEquals("logEvent up hard=true (Boolean) level=3.0 (Double)\nlogEvent loadout 1.0=sword (String)\n", log("FirebaseAnalytics"));
	}

	@Test
	public void setUserPropertiesSetsTheProperty()
	{
		run("F.init() F.SetUserProperties('class', 'mage')");
		assertEquals("setUserProperty class=mage\n", log("FirebaseAnalytics"));
	}

	@Test
	public void logScreenNeedsTheActivity()
	{
		run("F.init() F.LogScreen('menu')");
		activity.destroy();
		run("F.LogScreen('shop')");
		// Only the first screen is logged, because destroying the activity leaves the plugin with
		// none.
		assertEquals("setCurrentScreen menu on CoronaActivity\n", log("FirebaseAnalytics"));
	}

	@Test
	public void logErrorLogsAndRecordsANonFatal()
	{
		run("F.LogError('oops')");
		assertEquals("oops\nnon-fatal java.lang.Exception: oops\n", log("Crashlytics"));
	}

	@Test
	public void forcedCrashOnlyInDebugMode()
	{
		assertEquals("true false false", run("local a = pcall(F.testForcedCrash) F.SetDebugMode(true) "
			+ "return tostring(a) .. ' ' .. tostring(pcall(F.testForcedCrash)) .. ' ' .. tostring(pcall(F.SetDebugMode, 'yes'))"));
	}
}
