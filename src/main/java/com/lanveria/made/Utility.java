package com.lanveria.made;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanveria.entity.core.HandMachine;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

/**
 * The Android work that LuaEvent hands on, run on the UI thread unless a method says otherwise.
 */
public class Utility {
	public static Utility instance;
	public static int mNetworkType;
	public static String mNetworkTypeName;
	public static int defaultBrightness;

	private static final int BACK_BUTTON = -1, LOADING = -2;
	private static final String ALIPAY = "com.eg.android.AlipayGphone";

	private final Activity mActivity;
	/**
	 * The views Lua names by handle (from 1), with the back button and the loading layer under
	 * handles of their own. Touched on the UI thread only.
	 */
	private final SparseArray<View> mViews = new SparseArray<View>();
	private int mLastHandle;
	private AlertDialog mAlert;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private long mExitDelay;
	private final Runnable mExit = new Runnable() {
		public void run() {
			exitApp();
		}
	};

	/**
	 * HandMachine codes that Utility answers: 202 and 203 (ExitAppOnBackground) with the pause and
	 * resume that time the stay in the background, and 2010 (isCMCCMusicEnable).
	 */
	static {
		int[] codes = {HandMachine.HANDLER_START_NOTIFICATION_EXITAPP, HandMachine.HANDLER_CANCEL_NOTIFICATION_EXITAPP,
				HandMachine.HANDLER_APP_PAUSE, HandMachine.HANDLER_APP_RESUME, HandMachine.HANDLER_IS_CMCC_MUSIC_ENABLE};
		for (final int code : codes) {
			HandMachine.getHandMachine().addEventListener(code, new HandMachine.EventFunc() {
				public void run(Object data) {
					instance.onEvent(code, data);
				}
			});
		}
	}

	public Utility(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 202 gives the seconds ("time") that the app may stay in the background before it exits; 203
	 * takes that away. 2010 tells Lua, in onIsCMCCMusicEnable.enable, 1 while the music stream is
	 * not muted, else 0.
	 */
	private void onEvent(int code, Object data) {
		switch (code) {
		case HandMachine.HANDLER_START_NOTIFICATION_EXITAPP:
			mExitDelay = ((Bundle) data).getLong("time") * 1000;
			break;
		case HandMachine.HANDLER_CANCEL_NOTIFICATION_EXITAPP:
			mExitDelay = 0;
			// An exit already under way is called off too.
		case HandMachine.HANDLER_APP_RESUME:
			mHandler.removeCallbacks(mExit);
			break;
		case HandMachine.HANDLER_APP_PAUSE:
			if (mExitDelay > 0) mHandler.postDelayed(mExit, mExitDelay);
			break;
		default:
			AudioManager audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
			final int enable = audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0 ? 1 : 0;
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				public void run() {
					AppActivity.dict_set_int("onIsCMCCMusicEnable", "enable", enable);
					AppActivity.call_lua("NativeEvent.onIsCMCCMusicEnable");
				}
			});
		}
	}

	/**
	 * Puts the view over the game at x, y with the given size, in place of any view under the
	 * same handle.
	 */
	private void addView(int handle, View view, int x, int y, int width, int height) {
		delView(handle);
		mViews.put(handle, view);
		((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(view, params(x, y, width, height));
	}

	private static FrameLayout.LayoutParams params(int x, int y, int width, int height) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.leftMargin = x;
		params.topMargin = y;
		return params;
	}

	private WebView web(int handle) {
		View view = mViews.get(handle);
		return view instanceof WebView ? (WebView) view : null;
	}

	/**
	 * A web view whose page loads Lua hears of under its handle: the start, the links it follows,
	 * and the end with result 1, or 0 when the page failed.
	 */
	private WebView newWeb(final int handle) {
		WebView view = new WebView(mActivity);
		view.getSettings().setJavaScriptEnabled(true);
		view.setWebViewClient(new WebViewClient() {
			private int mResult;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return LuaEvent.shouldOverrideUrlLoading(handle, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mResult = 1;
				LuaEvent.onWebViewShouldStartLoad(handle, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				mResult = 0;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LuaEvent.onWebViewDidFinishLoad(handle, mResult);
			}
		});
		return view;
	}

	/**
	 * True when the package is installed at startVersion or later, its version names compared
	 * number by number ("8.10" is later than "8.9"). An empty startVersion takes any version.
	 */
	boolean isInstalled(String packageName, String startVersion) {
		try {
			String[] have = mActivity.getPackageManager().getPackageInfo(packageName, 0).versionName.split("\\.");
			String[] want = TextUtils.isEmpty(startVersion) ? new String[0] : startVersion.split("\\.");
			for (int i = 0; i < want.length; i++) {
				int diff = number(i < have.length ? have[i] : "") - number(want[i]);
				if (diff != 0) return diff > 0;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static int number(String part) {
		String digits = part.replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	/**
	 * The SIM's phone number, or null where there is none or the phone permission is not granted.
	 */
	public static String getPhoneNum() {
		try {
			return ((TelephonyManager) AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * The first IPv4 address of a network interface other than loopback, or null.
	 */
	public static String GetIPAddress() {
		try {
			for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(face.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void updateReplaceVersion(Context context, String uri) {
	}

	/**
	 * Also notes the active network's type and name in mNetworkType and mNetworkTypeName: -1 and
	 * "" when there is none.
	 */
	public boolean isNetworkAvailable() {
		NetworkInfo info = ((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		mNetworkType = info == null ? -1 : info.getType();
		mNetworkTypeName = info == null ? "" : info.getTypeName();
		return info != null && info.isConnected();
	}

	/**
	 * A spinner over the game. With mask, a dim layer under it takes every touch; without, the
	 * touches reach the game. Safe from any thread, as is hideLoading.
	 */
	public void showLoading(final boolean mask) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				FrameLayout layer = new FrameLayout(mActivity);
				if (mask) {
					layer.setBackgroundColor(0x80000000);
					layer.setClickable(true);
				}
				layer.addView(new ProgressBar(mActivity), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				addView(LOADING, layer, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
		});
	}

	public void hideLoading() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				delView(LOADING);
			}
		});
	}

	public void facebookLogin() {
	}

	public void huaweiLogin() {
	}

	/**
	 * Called on the Lua thread. Handles start at 1, so a handle Lua did not set (0) names no view.
	 */
	public synchronized int newViewHandle() {
		return ++mLastHandle;
	}

	public void newWebView(int handle, int x, int y, int width, int height) {
		addView(handle, newWeb(handle), x, y, width, height);
	}

	/**
	 * Fills the window, whatever place and size Lua gives.
	 */
	public void newFullScreenWebView(int handle, int x, int y, int width, int height) {
		addView(handle, newWeb(handle), 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * A button with the word "back" on it, in place of any earlier one; a click tells Lua.
	 */
	public void newBackButton(int x, int y, int width, int height) {
		Button button = new Button(mActivity);
		button.setText(R.string.back);
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(R.drawable.back_button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LuaEvent.onBackButtonClick();
			}
		});
		addView(BACK_BUTTON, button, x, y, width, height);
	}

	public void hideBackButton() {
		delView(BACK_BUTTON);
	}

	public void changeWebViewPosAndSize(int handle, int x, int y, int width, int height) {
		View view = mViews.get(handle);
		if (view != null) view.setLayoutParams(params(x, y, width, height));
	}

	public void delView(int handle) {
		View view = mViews.get(handle);
		if (view != null) {
			mViews.remove(handle);
			((ViewGroup) view.getParent()).removeView(view);
			if (view instanceof WebView) ((WebView) view).destroy();
		}
	}

	public void setWebViewUrl(int handle, String url) {
		WebView view = web(handle);
		if (view != null && !TextUtils.isEmpty(url)) view.loadUrl(url);
	}

	/**
	 * Safe from any thread: the web view is asked on the UI thread while the caller waits.
	 */
	public boolean canGoBackWebView(final int handle) {
		FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
			public Boolean call() {
				WebView view = web(handle);
				return view != null && view.canGoBack();
			}
		});
		mActivity.runOnUiThread(task);
		try {
			return task.get();
		} catch (Exception e) {
			return false;
		}
	}

	public void goBackWebView(int handle) {
		WebView view = web(handle);
		if (view != null) view.goBack();
	}

	public void showView(int handle) {
		View view = mViews.get(handle);
		if (view != null) view.setVisibility(View.VISIBLE);
	}

	public void hideView(int handle) {
		View view = mViews.get(handle);
		if (view != null) view.setVisibility(View.GONE);
	}

	public void deviceShake() {
		((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
	}

	/**
	 * The battery's charge, from 0 to 1.
	 */
	public double getBatteryInfo() {
		Intent battery = mActivity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / (double) battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
	}

	public void exitApp() {
		mActivity.finish();
	}

	public void killProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * A click tells Lua the button's index: 0 for cancelBut, 1 for okBut (an empty text shows no
	 * button). With close the click also takes the dialog away; without, it stays until hitAlert.
	 */
	public void showAlert(String title, String content, String cancelBut, String okBut, final boolean close) {
		hitAlert();
		mAlert = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(content).setCancelable(false)
				.setNegativeButton(cancelBut, null).setPositiveButton(okBut, null).show();
		int[] buttons = {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE};
		for (int i = 0; i < buttons.length; i++) {
			final int index = i;
			mAlert.getButton(buttons[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (close) hitAlert();
					LuaEvent.onAlertButtonClick(index);
				}
			});
		}
	}

	public void hitAlert() {
		if (mAlert != null) {
			mAlert.dismiss();
			mAlert = null;
		}
	}

	/**
	 * Opens the url (where the new version is) in the browser; a forced update also ends the app.
	 */
	public void updateApp(String url, boolean force) {
		if (TextUtils.isEmpty(url)) return;
		openUrl(url);
		if (force) exitApp();
	}

	/**
	 * Starts AppGame in a new task and ends this process, so that the engine starts afresh.
	 */
	public void rebootApp() {
		mActivity.startActivity(new Intent(mActivity, AppGame.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		killProcess();
	}

	public void popupErrorDialog(String msg) {
		new AlertDialog.Builder(mActivity).setTitle(R.string.error_title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public void uploadImage(String url, String data) {
	}

	public void openUrl(String url) {
		if (!TextUtils.isEmpty(url)) mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * The window's brightness, 0..255 (LuaEvent gives 25..255).
	 */
	public void setBrightness(int brightness) {
		WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
		attrs.screenBrightness = brightness / 255f;
		mActivity.getWindow().setAttributes(attrs);
	}

	/**
	 * The window's brightness, 0..255; the system's setting while the window sets none.
	 */
	public int getBrightness() {
		float value = mActivity.getWindow().getAttributes().screenBrightness;
		return value < 0 ? Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255)
				: Math.round(value * 255);
	}

	public void upDumpFile(String url, String data, String filepath) {
	}

	public void choosePicture() {
	}

	public void sendFeedbackPicture(String url, String method, String data, String filePath) {
	}

	public void composeSharePic(int type, String headPicPath, Bundle extras) {
	}

	public void shareToQQ(String title, String summary, String targetUrl, String imageLocalUrl) {
	}

	public void shareToQzone(String title, String imageLocalUrl) {
	}

	public void shareToWeixin(String appid, int type, String text, String imgPath, String webpageUrl) {
	}

	public void shareToWeixinTimeline(String appid, int type, String text, String imgPath, String webpageUrl) {
	}

	public void shareToWeibo(String text, String imgPath) {
	}

	public void shareToRenRen(String text, String imgPath) {
	}

	public void isCheckZFBInstalled(String packageName, String startVersion) {
		LuaEvent.onIsCheckZFBInstalled(isInstalled(packageName, startVersion));
	}

	public void isPackageInstalled(String packageName, String startVersion) {
		LuaEvent.onIsPackageInstalled(isInstalled(packageName, startVersion));
	}

	public void unzipFile(String srcPath, String destPath) {
	}

	/**
	 * Hands the pay result to the page's webviewPayResponseCallback(result, orderid, msg).
	 */
	public void webviewPayResponseCallback(int handle, String result, String orderid, String msg) {
		WebView view = web(handle);
		if (view != null) {
			String js = "webviewPayResponseCallback(" + JSONObject.quote(result) + "," + JSONObject.quote(orderid) + ","
					+ JSONObject.quote(msg) + ")";
			if (Build.VERSION.SDK_INT >= 19) view.evaluateJavascript(js, null);
			else view.loadUrl("javascript:" + js);
		}
	}

	/**
	 * Opens the Alipay app where it is installed.
	 */
	public void goBackToAlipayApp() {
		Intent start = mActivity.getPackageManager().getLaunchIntentForPackage(ALIPAY);
		if (start != null) mActivity.startActivity(start);
	}

	/**
	 * Asks the launcher for a shortcut that starts AppGame: through ShortcutManager from Android 8,
	 * by the launcher's install broadcast before.
	 */
	public void addShortcut() {
		Intent start = new Intent(mActivity, AppGame.class).setAction(Intent.ACTION_MAIN);
		String name = mActivity.getString(R.string.app_name);
		if (Build.VERSION.SDK_INT >= 26) {
			mActivity.getSystemService(ShortcutManager.class).requestPinShortcut(new ShortcutInfo.Builder(mActivity, "AppGame")
					.setShortLabel(name).setIcon(Icon.createWithResource(mActivity, R.drawable.icon)).setIntent(start).build(), null);
		} else {
			mActivity.sendBroadcast(new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
					.putExtra(Intent.EXTRA_SHORTCUT_INTENT, start).putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
					.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mActivity, R.drawable.icon)));
		}
	}
}
