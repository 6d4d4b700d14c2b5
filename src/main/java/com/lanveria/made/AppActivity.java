/*
 * Sets up the process state every other class relies on and routes lifecycle events into
 * HandMachine. onCreate fills the static mActivity, Utility.instance and the image folder path,
 * starts the Lua HandlerThread once per process, and shows a start screen and a loading dialog
 * that messages 3 and 7 on the main-thread handler later take away. Every other message goes to
 * HandMachine.handle with its data unwrapped. The dict_ and call_lua methods are the static
 * gateways to LuaEngine that the rest of the code calls.
 */
package com.lanveria.made;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.entry.guest.Guset;
import com.lanveria.iap.smspay.MMPay;
import com.lanveria.iap.smspay.MobilePay;
import com.lanveria.login.QQLogin;

import java.io.File;

import luaengine.LuaEngine;

/**
 * Base Activity of the game: holds the current activity, the Lua thread and the UI handler, and
 * hands the engine's dictionary and Lua calls on to the engine.
 */
public class AppActivity extends Activity {
	/**
	 * Replaced on each onCreate, so it points at the newest Activity; worker threads across the
	 * game read it.
	 */
	public static AppActivity mActivity;
	public static int dim;
	/**
	 * Absolute path of files/images ending in '/', so callers append a file name directly.
	 */
	public String mImagePath;

	/**
	 * Made on the first getHandler call, bound to the main looper.
	 */
	private static Handler sHandler;
	/**
	 * Static so that the Lua thread and its queue outlive a recreated Activity.
	 */
	static HandlerThread sLuaThread;
	/** The plug-ins register once for the process, however often the Activity is created. */
	private static boolean sStarted;
	private static Handler sLuaHandler;
	private View mStartScreen;
	private ProgressDialog mStartDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		dim = getResources().getDisplayMetrics().densityDpi;
		File images = new File(getFilesDir(), "images");
		images.mkdirs();
		mImagePath = images.getAbsolutePath() + "/";
		Utility.instance = new Utility(this);
		// A dead thread would leave sLuaHandler posting to a stopped looper, so the thread and its
		// handler are replaced together.
		if (sLuaThread == null || !sLuaThread.isAlive()) {
			sLuaThread = new HandlerThread("LuaThread");
			sLuaThread.start();
			sLuaHandler = new Handler(sLuaThread.getLooper());
		}

		FrameLayout root = new FrameLayout(this);
		mStartScreen = new View(this);
		mStartScreen.setBackgroundColor(Color.rgb(20, 60, 120));
		root.addView(mStartScreen, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
		mStartDialog = ProgressDialog.show(this, null, "Loading...");

		// sStarted is set before the inits run, so an init that throws is not tried again in this
		// process.
		if (!sStarted) {
			sStarted = true;
			Guset.instance().init();
			MMPay.getInstance().init();
			MobilePay.getInstance().init();
			QQLogin.getInstance().init();
		}
		// Runs on every creation, after mActivity and Utility.instance are in place.
		LuaEvent.init();
	}

	public static Handler getHandler() {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// 3 and 7 are handled here, not in HandMachine, because they act on this
					// Activity's own views.
					if (msg.what == 3) {
						mActivity.closeStartScreen();
					} else if (msg.what == 7) {
						mActivity.closeStartDialog();
					} else {
						Bundle bundle = msg.peekData();
						Object data = msg.obj;
						// msg.obj wins when set; otherwise a bundle with a "data" key hands on
						// that string, except for HANDMACHINE_STRING, which always gets the whole
						// bundle. A bundle with data "x" thus gives "x" for another what, and the
						// bundle itself for HANDMACHINE_STRING.
						if (data == null && bundle != null) {
							data = msg.what != HandMachine.HANDMACHINE_STRING && bundle.containsKey("data")
									? bundle.getString("data") : bundle;
						}
						HandMachine.getHandMachine().handle(msg.what, data);
					}
				}
			};
		}
		return sHandler;
	}

	void closeStartScreen() {
		if (mStartScreen != null) {
			((ViewGroup) mStartScreen.getParent()).removeView(mStartScreen);
			// The field is cleared after removal, so a second message 3 finds nothing and does
			// nothing.
			mStartScreen = null;
		}
	}

	void closeStartDialog() {
		if (mStartDialog != null) {
			mStartDialog.dismiss();
			mStartDialog = null;
		}
	}

	public void runOnLuaThread(Runnable runnable) {
		// Runs on the Lua thread later, in the order posted; sLuaHandler exists once onCreate has
		// run.
		sLuaHandler.post(runnable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// HandMachine hears of the pause before Lua does; onResume keeps the same order.
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_APP_PAUSE, null);
		LuaEvent.resignActive();
	}

	@Override
	protected void onResume() {
		super.onResume();
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_APP_RESUME, null);
		LuaEvent.becomeActive();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A copy, so the added codes never change the caller's intent, and an empty Intent when
		// there was no data, so listeners always get an Intent.
		Intent intent = data == null ? new Intent() : new Intent(data);
		intent.putExtra("onRequestCode", requestCode);
		intent.putExtra("onResultCode", resultCode);
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_APP_ACTIVITYRESULT, intent);
	}

	@Override
	protected void onDestroy() {
		// HandMachine hears of the destroy before the Activity's own teardown runs.
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_APP_DESTROY, null);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LuaEvent.onSaveInstanceState();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HandMachine.getHandMachine().handle(HandMachine.BACK_KEY, null);
			// Returning true consumes back, so the system never finishes the Activity by itself;
			// what back does is up to HandMachine.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public String getAppID() {
		return getString(R.string.app_id);
	}

	public String getAppKEY() {
		return getString(R.string.app_key);
	}

	public static boolean isDebug() {
		// Reads through mActivity, so onCreate must have run first.
		return (mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static String getCpuType() {
		// The device's ABIs are listed most preferred first, so this is the preferred one.
		return Build.SUPPORTED_ABIS[0];
	}

	public static void dict_set_string(String table, String key, String value) {
		// LuaEngine.set is overloaded; the three setters choose the overload by the value's type.
		LuaEngine.set(table, key, value);
	}

	public static void dict_set_int(String table, String key, int value) {
		LuaEngine.set(table, key, value);
	}

	public static void dict_set_double(String table, String key, double value) {
		LuaEngine.set(table, key, value);
	}

	public static String dict_get_string(String table, String key) {
		return LuaEngine.getString(table, key);
	}

	public static int dict_get_int(String table, String key, int defaultValue) {
		return LuaEngine.getInt(table, key, defaultValue);
	}

	public static double dict_get_double(String table, String key, double defaultValue) {
		return LuaEngine.getDouble(table, key, defaultValue);
	}

	public static void call_lua(String luaFunctionName) {
		LuaEngine.callLua(luaFunctionName);
	}

	public static void setBackgroundMusicVolume(float volume) {
		LuaEngine.setMusicVolume(volume);
	}

	public static void setEffectsVolume(float volume) {
		LuaEngine.setEffectsVolume(volume);
	}
}
