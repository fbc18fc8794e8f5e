// Stand-in for JNLua's LuaState over LuaJ: a Lua state and the stack that a Java function sees.
package com.naef.jnlua;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState
{
	private final Globals globals = JsePlatform.standardGlobals();
	private List<LuaValue> stack = new ArrayList<>();

	public LuaState()
	{
		// Corona's way of loading plugins: require "NAME" with no Lua file for it creates NAME.LuaLoader.
		LuaTable searchers = (LuaTable) globals.get("package").get("searchers");
		searchers.insert(0, new OneArgFunction()
		{
			@Override
			public LuaValue call(LuaValue name)
			{
				try
				{
					return function((JavaFunction) Class.forName(name.tojstring() + ".LuaLoader").getConstructor().newInstance());
				}
				catch (ReflectiveOperationException e)
				{
					return valueOf("\n\tno class '" + name + ".LuaLoader'");
				}
			}
		});
	}

	// A Lua call of a Java function gives it a fresh stack holding its arguments; it returns its top n values.
	private LuaValue function(final JavaFunction f)
	{
		return new VarArgFunction()
		{
			@Override
			public Varargs invoke(Varargs args)
			{
				List<LuaValue> caller = stack;
				stack = new ArrayList<>();
				try
				{
					for (int i = 1; i <= args.narg(); i++)
					{
						stack.add(args.arg(i));
					}
					int n = f.invoke(LuaState.this);
					return varargsOf(stack.subList(stack.size() - n, stack.size()).toArray(new LuaValue[n]));
				}
				finally
				{
					stack = caller;
				}
			}
		};
	}

	private LuaValue get(int index)
	{
		int i = index > 0 ? index - 1 : stack.size() + index;
		return i < stack.size() ? stack.get(i) : LuaValue.NONE;
	}

	private LuaValue check(int index, boolean ok, String type)
	{
		if (!ok)
		{
			LuaValue.argerror(index, type + " expected, got " + get(index).typename());
		}
		return get(index);
	}

	public void load(InputStream in, String chunkname)
	{
		stack.add(globals.load(in, chunkname, "t", globals));
	}

	/**
	 * A negative nresults, JNLua's MULTRET, pushes no results here, whereas JNLua pushes them all.
	 */
	public void call(int nargs, int nresults)
	{
		List<LuaValue> called = stack.subList(stack.size() - nargs - 1, stack.size());
		LuaValue[] args = called.subList(1, called.size()).toArray(new LuaValue[nargs]);
		// Lua errors surface here as LuaJ's LuaError, not as JNLua's LuaRuntimeException.
		Varargs results = called.get(0).invoke(args);
		called.clear();
		for (int i = 1; i <= nresults; i++)
		{
			stack.add(results.arg(i));
		}
	}

	public void register(String name, NamedJavaFunction[] functions)
	{
		LuaTable module = new LuaTable();
		for (NamedJavaFunction f : functions)
		{
			module.set(f.getName(), function(f));
		}
		globals.get("package").get("loaded").set(name, module);
		stack.add(module);
	}

	public void pushBoolean(boolean b)
	{
		stack.add(LuaValue.valueOf(b));
	}

	public void pushNil()
	{
		stack.add(LuaValue.NIL);
	}

	public void pop(int n)
	{
		stack.subList(stack.size() - n, stack.size()).clear();
	}

	/**
	 * An index above the top has LuaJ type -1, so this throws an index error, whereas JNLua
	 * returns null.
	 */
	public LuaType type(int index)
	{
		return LuaType.values()[get(index).type()];
	}

	public boolean isBoolean(int index)
	{
		return get(index).isboolean();
	}

	public boolean isNumber(int index)
	{
		return get(index).isnumber();
	}

	public double toNumber(int index)
	{
		return get(index).todouble();
	}

	public String toString(int index)
	{
		return get(index).isstring() ? get(index).tojstring() : null;
	}

	public boolean checkBoolean(int index)
	{
		return check(index, isBoolean(index), "boolean").toboolean();
	}

	public double checkNumber(int index)
	{
		return check(index, isNumber(index), "number").todouble();
	}

	public String checkString(int index)
	{
		return check(index, toString(index) != null, "string").tojstring();
	}

	// Pops a key and pushes the next key and value of the table at index; false at its end.
	public boolean next(int index)
	{
		LuaTable table = get(index).checktable();
		Varargs entry = table.next(stack.remove(stack.size() - 1));
		if (entry.arg1().isnil())
		{
			return false;
		}
		stack.add(entry.arg1());
		stack.add(entry.arg(2));
		return true;
	}
}
