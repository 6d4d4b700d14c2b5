/*
 * Test helpers that start AppGame under Robolectric and drive LuaEvent calls with both the main
 * looper and the Lua thread's looper pumped by hand. start resets LuaEngine before building the
 * activity. onLua, drain and awaitCall all idle those two loopers, so work that one thread posts
 * to the other finishes before a test reads LuaEngine.
 */
package com.lanveria.made;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import luaengine.LuaEngine;

import org.robolectric.Robolectric;

/**
 * Starts AppGame as Android does, and drives LuaEvent calls the way Lua does: on the Lua thread.
 */
public class LuaTestSupport {
	public static AppGame start() {
		// Resetting before the activity is built keeps tables and recorded calls from an earlier
		// test out of the new run.
		LuaEngine.reset();
		AppGame game = Robolectric.buildActivity(AppGame.class).setup().get();
		drain();
		return game;
	}

	/** Runs the task on the Lua thread and waits for it, running the UI thread meanwhile. */
	public static void onLua(final Runnable task) {
		final CountDownLatch done = new CountDownLatch(1);
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				try {
					task.run();
				} finally {
					done.countDown();
				}
			}
		});
		try {
			// The task may post work to the UI thread and wait for it, so the main looper is idled
			// between 5 ms waits instead of blocking on the latch alone.
			while (!done.await(5, TimeUnit.MILLISECONDS)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		drain();
	}

	/** Lets the UI thread and the Lua thread run until both are idle. */
	public static void drain() {
		// Three rounds cover work that goes UI to Lua to UI; a longer chain of posts can still be
		// pending when this returns.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(AppActivity.sLuaThread.getLooper()).idle();
		}
	}

	/** Waits up to ms for Lua to be told the function, running both threads meanwhile. */
	public static boolean awaitCall(String function, long ms) {
		// Wall-clock deadline; drain runs before every check so calls posted since the last round
		// are recorded before contains is tested.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			drain();
			if (LuaEngine.calls().contains(function)) return true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return false;
	}
}
