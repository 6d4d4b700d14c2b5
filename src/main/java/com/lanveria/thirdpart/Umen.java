/*
 * Both calls pass the string straight through, with no checks, on the caller's thread.
 */
package com.lanveria.thirdpart;

import analytics.Analytics;

/**
 * Hands the game's reported events and errors on to the analytics service.
 */
public class Umen {
	public static void event(String eventName) {
		Analytics.event(eventName);
	}

	public static void error(String error) {
		Analytics.error(error);
	}
}
