// Stand-in for Corona's CoronaRuntime: owns the app's Lua state and tells the listeners when it ends.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntime
{
	private final LuaState luaState = new LuaState();

	public LuaState getLuaState()
	{
		return luaState;
	}

	public void dispose()
	{
		for (CoronaRuntimeListener listener : CoronaEnvironment.listeners)
		{
			listener.onExiting(this);
		}
	}
}
