/*
 * Four static wrappers, one per log level, each taking a tag and a message.
 */
package com.lanveria.entity.common;

/**
 * The project's log, handed on to android.util.Log.
 */
public class Log {
	public static void d(String tag, String msg) {
		// String.valueOf turns a null msg into the text "null" before it reaches android.util.Log.
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}
}
