// Stand-in for the game's Lua engine (a whole engine, not rebuilt here): it holds the engine's
// dictionary for real and records, in order, what Java tells Lua, so that a run can read it back.
package luaengine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuaEngine {
	private static final Map<String, Map<String, Object>> tables = new HashMap<String, Map<String, Object>>();
	private static final List<String> calls = new ArrayList<String>();
	private static final List<Object[]> pluginCalls = new ArrayList<Object[]>();
	private static float musicVolume = -1, effectsVolume = -1;

	public static synchronized void set(String table, String key, Object value) {
		Map<String, Object> t = tables.get(table);
		if (t == null) {
			t = new HashMap<String, Object>();
			tables.put(table, t);
		}
		t.put(key, value);
	}

	public static synchronized Object get(String table, String key) {
		Map<String, Object> t = tables.get(table);
		return t == null ? null : t.get(key);
	}

	public static String getString(String table, String key) {
		Object v = get(table, key);
		return v == null ? null : String.valueOf(v);
	}

	public static int getInt(String table, String key, int defaultValue) {
		Object v = get(table, key);
		if (v instanceof Number) return ((Number) v).intValue();
		try {
			return v == null ? defaultValue : Integer.parseInt(v.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static double getDouble(String table, String key, double defaultValue) {
		Object v = get(table, key);
		if (v instanceof Number) return ((Number) v).doubleValue();
		try {
			return v == null ? defaultValue : Double.parseDouble(v.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static synchronized void callLua(String function) {
		calls.add(function);
	}

	public static synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}

	public static synchronized void callPlugin(String name, Object... args) {
		Object[] call = new Object[args.length + 1];
		call[0] = name;
		System.arraycopy(args, 0, call, 1, args.length);
		pluginCalls.add(call);
	}

	public static synchronized List<Object[]> pluginCalls() {
		return new ArrayList<Object[]>(pluginCalls);
	}

	public static synchronized void setMusicVolume(float volume) {
		musicVolume = volume;
	}

	public static synchronized void setEffectsVolume(float volume) {
		effectsVolume = volume;
	}

	public static synchronized float musicVolume() {
		return musicVolume;
	}

	public static synchronized float effectsVolume() {
		return effectsVolume;
	}

	public static synchronized void reset() {
		tables.clear();
		calls.clear();
		pluginCalls.clear();
		musicVolume = effectsVolume = -1;
	}
}
