// Stand-in for Corona's CoronaLua: Lua registry references.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public final class CoronaLua
{
	public static void deleteRef(LuaState L, int ref)
	{
		// Nothing here makes a reference, so there is nothing to release.
	}
}
