/*
 * Robolectric tests that start AppGame through LuaTestSupport, then play Lua's part by calling
 * LuaEvent methods on the Lua thread. They check what reaches LuaEngine's recorded calls and
 * tables, and what reaches HandMachine listeners. Work that Lua or the UI posts runs only when a
 * test drains the Lua queue or idles the main looper. Each assertion therefore follows one of
 * those steps.
 */
package com.lanveria.made;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.lanveria.entity.core.HandMachine;

import java.util.ArrayList;
import java.util.List;

import luaengine.LuaEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppGameStartTest {
	@Test
	public void startsAndTellsLuaItIsActive() {
		AppGame game = LuaTestSupport.start();
		// Prints the recorded Lua calls, to help when the onBecomeActive check fails.
		System.out.println("Lua was told: " + LuaEngine.calls());
		assertEquals(game, AppActivity.mActivity);
		// The image path is asserted to end in "/", so file names can be appended to it directly.
		assertTrue(game.mImagePath.endsWith("/"));
		assertNotNull(Utility.instance);
		assertTrue(LuaEngine.calls().contains("NativeEvent.onBecomeActive"));
		assertEquals("网络未连接，请检查网络设置", AppGame.GetString("net_no_ready"));
	}

	@Test
	public void luaClosesTheStartScreenAndItsLoadingDialog() {
		AppGame game = LuaTestSupport.start();
		// The content view's first child is the frame holding the start screen, and it starts with
		// exactly one child.
		ViewGroup root = (ViewGroup) game.findViewById(android.R.id.content);
		ViewGroup frame = (ViewGroup) root.getChildAt(0);
		assertEquals(1, frame.getChildCount());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// onLua runs both calls on the Lua thread, as Lua itself would; the frame and the dialog
		// are checked only after they have run.
		LuaTestSupport.onLua(new Runnable() {
			public void run() {
				LuaEvent.CloseStartScreen();
				LuaEvent.CloseLoadDialog();
			}
		});
		assertEquals(0, frame.getChildCount());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void lifecycleAndKeysReachHandMachineAndLua() {
		// Builds the activity through create, start and resume directly, without
		// LuaTestSupport.start, so the HandMachine listeners can be added before the pause.
		ActivityController<AppGame> controller =
				Robolectric.buildActivity(AppGame.class).setup();
		final List<Object> seen = new ArrayList<Object>();
		for (int code : new int[] { 1001, 1003, 1004 }) {
			HandMachine.getHandMachine().addEventListener(code, new HandMachine.EventFunc() {
				public void run(Object data) {
					seen.add(data);
				}
			});
		}
		// Clears the recorded calls, so the onResignActive found later can come only from this
		// pause.
		LuaEngine.reset();
		controller.pause();
		Intent result = new Intent().putExtra("picked", "x");
		Intent pick = new Intent(Intent.ACTION_PICK);
		controller.get().startActivityForResult(pick, 9);
		// The result (code 5, carrying the extra "picked") is delivered to the activity's
		// onActivityResult for request 9.
		shadowOf(controller.get()).receiveResult(pick, 5, result);
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Runs the queued Lua-thread work, so the pause, the forwarded result and the back key
		// have all reached Lua before the checks.
		LuaTestSupport.drain();
		// The second event the listeners recorded is the forwarded result Intent, with the result
		// code added under onResultCode.
		Intent forwarded = (Intent) seen.get(1);
		assertEquals(5, forwarded.getIntExtra("onResultCode", 0));
		assertEquals("x", forwarded.getStringExtra("picked"));
		assertTrue(LuaEngine.calls().contains("NativeEvent.onResignActive"));
		assertEquals("BackKey", LuaEngine.getString("KeyDown", "key"));
		LuaEvent.Exit();
		// Exit's effect is posted to the main looper, so the activity is finishing only after the
		// looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		controller.destroy();
		// After destroy, the three listened codes have recorded three events in all.
		assertEquals(3, seen.size());
	}

	@Test
	public void guestLoginFromLuaReachesLua() {
		LuaTestSupport.start();
		LuaTestSupport.onLua(new Runnable() {
			public void run() {
				LuaEvent.GuestZhLogin();
			}
		});
		// LuaEventCall records the name of the call that answered; CallResult 0 goes with a result
		// JSON that holds a name field.
		assertEquals("GuestZhLogin", LuaEngine.getString("LuaEventCall", "LuaEventCall"));
		assertEquals(0, LuaEngine.getInt("GuestZhLogin", "CallResult", -1));
		assertTrue(LuaEngine.getString("GuestZhLogin", "GuestZhLogin_result").contains("\"name\""));
	}

	@Test
	public void soundSettingsReachTheEngine() {
		LuaTestSupport.start();
		// Values arrive as strings: "0.3" parses to a music volume of 0.3. "bad" does not parse,
		// and the test expects the effects volume at 0.5.
		LuaEngine.set("setBgMusic", "bgMusic__sync", "0.3");
		LuaEngine.set("setBgSound", "bgSound__sync", "bad");
		LuaEvent.setBgMusic();
		LuaEvent.setBgSound();
		assertEquals(0.3f, LuaEngine.musicVolume(), 0.0001f);
		assertEquals(0.5f, LuaEngine.effectsVolume(), 0.0001f);
	}

	@Test
	public void handlerUnwrapsEachMessageShape() {
		LuaTestSupport.start();
		final Object[] seen = new Object[1];
		HandMachine.getHandMachine().addEventListener(9901, new HandMachine.EventFunc() {
			public void run(Object data) {
				seen[0] = data;
			}
		});
		LuaEngine.set("K9901", "K9901", "payload");
		LuaEvent.sendMessage("K9901", 9901);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("payload", seen[0]);
		Message msg = new Message();
		msg.what = 9901;
		msg.obj = "obj";
		AppActivity.getHandler().sendMessage(msg);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("obj", seen[0]);
		LuaEvent.sendMessage(9901, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, seen[0]);
	}
}
