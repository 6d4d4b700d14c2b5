/*
 * The launching Activity fills the static app settings before handing on to AppActivity's setup,
 * so they are set by the time LuaEvent.init runs. It also keeps Lua's timers: SetTimeout and
 * ClearTimeout share sTimeouts under its lock, the delay runs on the main handler, and whether a
 * timer has run out is judged on the Lua thread.
 */
package com.lanveria.made;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.SparseArray;

/**
 * The launcher Activity. Its settings come from the string resources and the package; the
 * platform keys are placeholders to be replaced with the game's own.
 */
public class AppGame extends AppActivity {
	public static String productName;
	public static String projectName;
	public static String targetPlatform;
	public static String versionName;
	public static int versionCode;

	public static String SinaAppKey = "YOUR_SINA_APP_KEY";
	public static String SinaAppSecret = "YOUR_SINA_APP_SECRET";
	public static String SinaPayId = "YOUR_SINA_PAY_ID";
	public static String SinaRedirectUrl = "YOUR_SINA_REDIRECT_URL";
	public static String TencentAppId = "YOUR_QQ_APP_ID";
	public static String RenRenAppKey = "YOUR_RENREN_APP_KEY";
	public static String RenRenAppSecret = "YOUR_RENREN_APP_SECRET";
	public static String RenRenAppId = "YOUR_RENREN_APP_ID";
	public static String Qihoo360AppKey = "YOUR_QIHOO360_APP_KEY";
	public static String Qihoo360Secret = "YOUR_QIHOO360_SECRET";

	/**
	 * Timer id to the runnable posted for it; an entry means the timer is still live.
	 */
	private static final SparseArray<Runnable> sTimeouts = new SparseArray<Runnable>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		productName = getString(R.string.product_name);
		projectName = getString(R.string.project_name);
		targetPlatform = getString(R.string.target_platform);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called last, so the fields above are set before AppActivity.onCreate starts the rest.
		super.onCreate(savedInstanceState);
	}

	public static String GetString(String resourceName) {
		int id = mActivity.getResources().getIdentifier(resourceName, "string", mActivity.getPackageName());
		// An unknown name comes back as it is, so Lua gets its key instead of an exception.
		return id == 0 ? resourceName : mActivity.getString(id);
	}

	/**
	 * After ms milliseconds Lua is told which id ran out, unless ClearTimeout(id) came first. A
	 * new timeout under the same id replaces the old one. The timeout counts as run out only on
	 * the Lua thread, so a clear that reaches it first still holds.
	 */
	public static void SetTimeout(final int id, int ms) {
		ClearTimeout(id);
		Runnable timeout = new Runnable() {
			public void run() {
				// The outer runnable is the value kept in the map, so it is captured here to
				// compare by identity on the Lua thread.
				final Runnable timeout = this;
				mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						synchronized (sTimeouts) {
							// SetTimeout(5, 100) followed by SetTimeout(5, 200) after the first
							// had left the main thread: the first finds the second's runnable here
							// and returns without telling Lua.
							if (sTimeouts.get(id) != timeout) return;
							sTimeouts.remove(id);
						}
						dict_set_int("onOSTimeout", "id", id);
						call_lua("NativeEvent.onOSTimeout");
					}
				});
			}
		};
		synchronized (sTimeouts) {
			sTimeouts.put(id, timeout);
		}
		// Posted after the put, so the runnable is in the map before it can run.
		getHandler().postDelayed(timeout, ms);
	}

	public static void ClearTimeout(int id) {
		synchronized (sTimeouts) {
			Runnable timeout = sTimeouts.get(id);
			if (timeout != null) {
				// removeCallbacks only stops a timer still waiting on the main handler; one
				// already passed to the Lua thread is stopped by the map check there.
				getHandler().removeCallbacks(timeout);
				sTimeouts.remove(id);
			}
		}
	}
}
