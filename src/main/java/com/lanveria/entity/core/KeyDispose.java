/*
 * Targets for key events; home and back pass key and data on unchanged, while exit ignores both.
 */
package com.lanveria.entity.core;

import com.lanveria.made.LuaEvent;
import com.lanveria.made.Utility;

/**
 * Phone keys: home and back are told to Lua, exit ends the app.
 */
class KeyDispose {
	KeyDispose() {
	}

	void home(String key, String data) {
		LuaEvent.onKeyDown(key, data);
	}

	void back(String key, String data) {
		LuaEvent.onKeyDown(key, data);
	}

	void exit(String key, String data) {
		// Utility.instance is set in AppActivity.onCreate; exitApp finishes the Activity, not the
		// process.
		Utility.instance.exitApp();
	}
}
