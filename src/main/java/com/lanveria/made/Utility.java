/*
 * Does the platform work Lua asks for: views laid over the game, alerts, sharing, uploads, files
 * and device queries. Views live in mViews under integer handles, so Lua names a web view, the
 * back button or the loading layer by number, and addView and delView keep the map and the view
 * tree in step. Long work such as uploads and unzipping runs on a thread of its own and reports
 * through a LuaEvent callback. Every upload is built by postForm and sent by AppHttpPost.post.
 */
package com.lanveria.made;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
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

import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.util.SimUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * The Android work that LuaEvent hands on, run on the UI thread unless a method says otherwise.
 */
public class Utility {
	/**
	 * Set by AppActivity.onCreate, and replaced with each new Activity.
	 */
	public static Utility instance;
	/**
	 * Written only by isNetworkAvailable, so both fields show the last call's answer.
	 */
	public static int mNetworkType;
	public static String mNetworkTypeName;
	public static int defaultBrightness;

	/**
	 * Negative, so they can never collide with newViewHandle's handles, which start at 1.
	 */
	private static final int BACK_BUTTON = -1, LOADING = -2;
	private static final String ALIPAY = "com.eg.android.AlipayGphone";

	private final Activity mActivity;
	/**
	 * The views Lua names by handle (from 1), with the back button and the loading layer under
	 * handles of their own. Touched on the UI thread only.
	 */
	private final SparseArray<View> mViews = new SparseArray<View>();
	/**
	 * The last handle handed out; changed only under newViewHandle's lock.
	 */
	private int mLastHandle;
	/**
	 * At most one alert at a time; showAlert dismisses the last before making a new one.
	 */
	private AlertDialog mAlert;

	public Utility(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Puts the view over the game at x, y with the given size, in place of any view under the
	 * same handle.
	 */
	private void addView(int handle, View view, int x, int y, int width, int height) {
		// Removing first also destroys an old web view under the handle, so a replaced view never
		// stays on screen.
		delView(handle);
		mViews.put(handle, view);
		((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(view, params(x, y, width, height));
	}

	private static FrameLayout.LayoutParams params(int x, int y, int width, int height) {
		// The margins place the view inside the content FrameLayout; width and height may be
		// pixels or MATCH_PARENT.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.leftMargin = x;
		params.topMargin = y;
		return params;
	}

	private WebView web(int handle) {
		View view = mViews.get(handle);
		// A handle holding the back button or the loading layer gives null, so the web calls do
		// nothing on it.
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
			// One per web view: set to 1 at each page start and to 0 by any error before that page
			// finishes.
			private int mResult;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Lua decides; true stops the web view from loading the url itself.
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
				// 1 unless an error came between the start and the finish.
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
			// A missing package, or a null versionName, throws and counts as not installed.
			String[] have = mActivity.getPackageManager().getPackageInfo(packageName, 0).versionName.split("\\.");
			String[] want = TextUtils.isEmpty(startVersion) ? new String[0] : startVersion.split("\\.");
			for (int i = 0; i < want.length; i++) {
				// A part the installed version lacks counts as 0: installed "8" against wanted
				// "8.1" gives 0 - 1, so false. The first differing part decides: "8.10" against
				// "8.9" gives 10 - 9, so true.
				int diff = number(i < have.length ? have[i] : "") - number(want[i]);
				if (diff != 0) return diff > 0;
			}
			// Every wanted part was equal, or nothing was wanted.
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static int number(String part) {
		// Keeps only the leading digits: "3b" gives 3, "rc1" gives 0; digits past int range throw,
		// and isInstalled then answers false.
		String digits = part.replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	/**
	 * The SIM's phone number, or null where there is none or the phone permission is not granted.
	 */
	public static String getPhoneNum() {
		return SimUtil.getPhoneNumbers();
	}

	/**
	 * The first IPv4 address of a network interface other than loopback, or null.
	 */
	public static String GetIPAddress() {
		try {
			for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(face.getInetAddresses())) {
					// Interfaces and addresses are taken in the order the system lists them, and
					// IPv6 addresses are passed over.
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Takes any Context; the new-task flag lets one that is not an Activity start the view.
	 */
	public static void updateReplaceVersion(Context context, String uri) {
		// Opens the uri of the version that replaces this one (its download or store page).
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Also notes the active network's type and name in mNetworkType and mNetworkTypeName: -1 and
	 * "" when there is none.
	 */
	public boolean isNetworkAvailable() {
		NetworkInfo info = ((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Type and name are noted even for a network not yet connected, so they can be set while
		// the answer is false.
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
				// A fresh layer each call; addView under LOADING replaces the last one, so
				// repeated calls leave one spinner.
				FrameLayout layer = new FrameLayout(mActivity);
				if (mask) {
					layer.setBackgroundColor(0x80000000);
					// A clickable layer consumes the touches it gets, so nothing under it hears
					// them.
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
		// Passed to Lua as the event FBLogin with no data.
		LuaEvent.sendMessage("FBLogin", null);
	}

	public void huaweiLogin() {
		// run is called directly, so the login task runs on the calling thread.
		new HuaweiLoginTask().run();
	}

	/**
	 * Called on the Lua thread. Handles start at 1, so a handle Lua did not set (0) names no view.
	 */
	public synchronized int newViewHandle() {
		// synchronized because ++ is a read and a write that two callers could interleave.
		return ++mLastHandle;
	}

	public void newWebView(int handle, int x, int y, int width, int height) {
		addView(handle, newWeb(handle), x, y, width, height);
	}

	/**
	 * Fills the window, whatever place and size Lua gives.
	 */
	public void newFullScreenWebView(int handle, int x, int y, int width, int height) {
		// x, y, width and height are taken only so the call matches newWebView's.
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
		// BACK_BUTTON is a single handle, so a second call replaces the first button.
		addView(BACK_BUTTON, button, x, y, width, height);
	}

	public void hideBackButton() {
		delView(BACK_BUTTON);
	}

	public void changeWebViewPosAndSize(int handle, int x, int y, int width, int height) {
		View view = mViews.get(handle);
		// Moves or resizes a view under any handle, not only web views; an unknown handle is
		// ignored.
		if (view != null) view.setLayoutParams(params(x, y, width, height));
	}

	public void delView(int handle) {
		View view = mViews.get(handle);
		if (view != null) {
			// Out of the map first, so the handle is free at once; a web view is destroyed only
			// after it has left the tree.
			mViews.remove(handle);
			((ViewGroup) view.getParent()).removeView(view);
			if (view instanceof WebView) ((WebView) view).destroy();
		}
	}

	public void setWebViewUrl(int handle, String url) {
		WebView view = web(handle);
		// An empty url is ignored and the current page stays.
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
		// FutureTask is a Runnable; get blocks until the UI thread has run it, and on the UI
		// thread runOnUiThread runs it at once, so get returns straight away there too.
		mActivity.runOnUiThread(task);
		try {
			return task.get();
		} catch (Exception e) {
			// An interrupted or failed wait counts as no history.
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
		// GONE frees the view's space as well as hiding it; the view stays in the map under its
		// handle.
		if (view != null) view.setVisibility(View.GONE);
	}

	/**
	 * A fixed 300 ms vibration; Android runs it only with the vibrate permission.
	 */
	public void deviceShake() {
		((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
	}

	/**
	 * The battery's charge, from 0 to 1.
	 */
	public double getBatteryInfo() {
		// With a null receiver nothing is registered; the last sticky battery broadcast is
		// returned. Level 45 of scale 100 gives 0.45, and a missing scale is taken as 100.
		Intent battery = mActivity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / (double) battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
	}

	public void exitApp() {
		// finish ends this Activity only; the process and the Lua thread go on.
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
		// Any earlier alert goes first, so mAlert only ever holds the one on screen.
		hitAlert();
		mAlert = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(content).setCancelable(false)
				.setNegativeButton(cancelBut, null).setPositiveButton(okBut, null).show();
		// The listeners are set after show, since the buttons exist only then; replacing the
		// default listener is what lets a click leave the dialog open.
		int[] buttons = {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE};
		for (int i = 0; i < buttons.length; i++) {
			final int index = i;
			mAlert.getButton(buttons[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The dialog goes before Lua hears the click, so an alert Lua opens in its
					// callback is not dismissed by this one.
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
		// An empty url does nothing at all, not even for a forced update.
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
		// The start request is already with the system when the process ends, so AppGame comes up
		// in a new process.
		killProcess();
	}

	public void popupErrorDialog(String msg) {
		// A plain dialog with one OK button; it is not kept, so neither hitAlert nor showAlert
		// dismisses it.
		new AlertDialog.Builder(mActivity).setTitle(R.string.error_title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Uploads the picture at the path data to url on a thread of its own, then tells Lua 1, the
	 * path and the server's reply, or 0 and "" when the upload fails.
	 */
	public void uploadImage(final String url, final String data) {
		new Thread(new Runnable() {
			public void run() {
				// postForm with no extra fields sends the file part alone.
				String reply = postForm(url, data);
				LuaEvent.onImageUploadComplete(reply == null ? 0 : 1, data, reply == null ? "" : reply);
			}
		}).start();
	}

	public void openUrl(String url) {
		// Throws ActivityNotFoundException when no app can open the url.
		if (!TextUtils.isEmpty(url)) mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * The window's brightness, 0..255 (LuaEvent gives 25..255).
	 */
	public void setBrightness(int brightness) {
		WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
		// 128 gives about 0.5; this sets this window only, not the system setting.
		attrs.screenBrightness = brightness / 255f;
		mActivity.getWindow().setAttributes(attrs);
	}

	/**
	 * The window's brightness, 0..255; the system's setting while the window sets none.
	 */
	public int getBrightness() {
		float value = mActivity.getWindow().getAttributes().screenBrightness;
		// A negative value means the window sets none, so the system setting is read, and 255 when
		// it cannot be.
		return value < 0 ? Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255)
				: Math.round(value * 255);
	}

	/**
	 * Uploads the file at filepath, with data as the field "data", to url on a thread of its own,
	 * then tells Lua 1, or 0 when the upload fails.
	 */
	public void upDumpFile(final String url, final String data, final String filepath) {
		new Thread(new Runnable() {
			public void run() {
				// The data goes as a form field before the file; a null reply counts as failure,
				// as in the other uploads.
				LuaEvent.onDumpFileUpload(postForm(url, filepath, "data", data) == null ? 0 : 1);
			}
		}).start();
	}

	/**
	 * Opens the system's picture picker. The picked picture is copied to choosePicture in the image
	 * folder and Lua gets 1 and that path, or 0 and "" when nothing was picked or the picture
	 * cannot be read.
	 */
	public void choosePicture() {
		// Added at each start, as QQLogin drops every 1003 listener when it gets a result; a
		// listener already there is not added twice.
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_APP_ACTIVITYRESULT, sPictureResult);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		mActivity.startActivityForResult(intent, REQUEST_CHOOSE_PICTURE);
	}

	/**
	 * The request code sPictureResult checks to tell its own result from other results that share
	 * event 1003.
	 */
	private static final int REQUEST_CHOOSE_PICTURE = 2001;

	/**
	 * Takes the picker's result from AppActivity.onActivityResult, which comes as event 1003 with
	 * the request and result codes in the extras; other requests' results are left alone.
	 */
	private static final HandMachine.EventFunc sPictureResult = new HandMachine.EventFunc() {
		public void run(Object data) {
			// AppActivity.onActivityResult always sends an Intent, never null, so the cast holds
			// for this event.
			Intent intent = (Intent) data;
			if (intent.getIntExtra("onRequestCode", 0) != REQUEST_CHOOSE_PICTURE) {
				return;
			}
			// A fixed name, so each picked picture replaces the one before.
			String path = AppActivity.mActivity.mImagePath + "choosePicture";
			int result = 0;
			if (intent.getIntExtra("onResultCode", 0) == Activity.RESULT_OK && intent.getData() != null) {
				try {
					// copy closes both streams; a uri that cannot be opened throws an IOException,
					// caught below, and Lua gets 0.
					SDTools.copy(AppActivity.mActivity.getContentResolver().openInputStream(intent.getData()), new FileOutputStream(path));
					result = 1;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			LuaEvent.onChoosePictureComplete(result, result == 1 ? path : "");
		}
	};

	/**
	 * Uploads the picture at filePath, with the fields "method" and "data", to url on a thread of
	 * its own, then tells Lua 1 and the server's reply, or 0 and "" when the upload fails.
	 */
	public void sendFeedbackPicture(final String url, final String method, final String data, final String filePath) {
		new Thread(new Runnable() {
			public void run() {
				String reply = postForm(url, filePath, "method", method, "data", data);
				LuaEvent.onSendFeedbackPicComplete(reply == null ? 0 : 1, reply == null ? "" : reply);
			}
		}).start();
	}

	/**
	 * Posts the fields (name, value, name, value...) and the file at filePath, as the part "file",
	 * to url as multipart/form-data. Returns the server's reply, or null when the file cannot be
	 * read, the post fails or the server answers other than 200.
	 */
	private static String postForm(String url, String filePath, String... fields) {
		try {
			// The time in milliseconds makes the boundary hard to meet by chance inside the data.
			String boundary = "----" + System.currentTimeMillis();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Fields come as name and value pairs; an odd count runs past the array, which is
			// caught below and gives null.
			for (int i = 0; i < fields.length; i += 2) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
						+ fields[i + 1] + "\r\n").getBytes("UTF-8"));
			}
			// The file part goes last, under the name "file" and the file's own name.
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + new File(filePath).getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// The whole file is read into memory before anything is sent; copy closes the
			// FileInputStream.
			SDTools.copy(new FileInputStream(filePath), body);
			// A boundary followed by "--" marks the end of the form.
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			return AppHttpPost.post(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Draws the share picture: the head picture on the left (left blank when it cannot be read),
	 * and on the right the coins and multiplier (type 0) or the rank (type 1). Saves it as
	 * sharePic.png in the image folder and tells Lua its path, or "" when it cannot be saved.
	 */
	public void composeSharePic(int type, String headPicPath, Bundle extras) {
		// A fixed 480 by 200 picture on a white ground.
		Bitmap pic = Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(pic);
		canvas.drawColor(Color.WHITE);
		Bitmap head = BitmapFactory.decodeFile(headPicPath);
		if (head != null) {
			// The head picture is scaled into the 160 px square at 20, 20, whatever its own size.
			canvas.drawBitmap(head, null, new Rect(20, 20, 180, 180), null);
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(40);
		if (type == 0) {
			// drawText's y is the baseline; coins is read as a string, multiplier and rank as
			// ints, and a missing int reads 0.
			canvas.drawText(extras.getString("coins"), 200, 90, paint);
			canvas.drawText("x" + extras.getInt("multiplier"), 200, 150, paint);
		} else if (type == 1) {
			// Any other type draws no text beside the head.
			canvas.drawText("No." + extras.getInt("rank"), 200, 120, paint);
		}
		String path = AppActivity.mActivity.mImagePath + "sharePic.png";
		try {
			FileOutputStream out = new FileOutputStream(path);
			pic.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// An empty path tells Lua that no picture was saved.
			path = "";
		}
		LuaEvent.onComposeSharePicComplete(path);
	}

	public void shareToQQ(String title, String summary, String targetUrl, String imageLocalUrl) {
		share("com.tencent.mobileqq", title, summary, targetUrl, imageLocalUrl);
	}

	public void shareToQzone(String title, String imageLocalUrl) {
		// The title goes as both the subject and the text.
		share("com.qzone", title, title, null, imageLocalUrl);
	}

	/**
	 * The app id and the message type belong to the app's own kit; the share intent takes neither.
	 */
	public void shareToWeixin(String appid, int type, String text, String imgPath, String webpageUrl) {
		share("com.tencent.mm", null, text, webpageUrl, imgPath);
	}

	public void shareToWeixinTimeline(String appid, int type, String text, String imgPath, String webpageUrl) {
		// Sends the same intent as shareToWeixin.
		share("com.tencent.mm", null, text, webpageUrl, imgPath);
	}

	public void shareToWeibo(String text, String imgPath) {
		share("com.sina.weibo", null, text, null, imgPath);
	}

	public void shareToRenRen(String text, String imgPath) {
		share("com.renren.mobile.android", null, text, null, imgPath);
	}

	/**
	 * Hands the subject, the text followed by the link, and the picture at imgPath to the app pkg
	 * through Android's share intent, then tells Lua 1 when the intent could be started, or 0 when
	 * the app is missing. The picture goes through the media store, as the image folder is the
	 * game's own; with no picture there, the text goes alone.
	 */
	private void share(String pkg, String subject, String text, String link, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(pkg).setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Text "Join" with link L gives "Join L"; with no link the text goes alone.
		intent.putExtra(Intent.EXTRA_TEXT, link == null ? text : text + " " + link);
		try {
			// A missing or null imgPath throws here, before anything is inserted, and the intent
			// stays text only.
			InputStream in = new FileInputStream(imgPath);
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(imgPath).getName());
			values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(imgPath));
			Uri uri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			SDTools.copy(in, mActivity.getContentResolver().openOutputStream(uri));
			// The read grant lets the receiving app open the media-store uri.
			intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int result = 1;
		try {
			// Only the start is checked, so 1 means the app was opened, not that anything was
			// shared.
			mActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			result = 0;
		}
		LuaEvent.onShareResult(result);
	}

	public void isCheckZFBInstalled(String packageName, String startVersion) {
		LuaEvent.onIsCheckZFBInstalled(isInstalled(packageName, startVersion));
	}

	public void isPackageInstalled(String packageName, String startVersion) {
		LuaEvent.onIsPackageInstalled(isInstalled(packageName, startVersion));
	}

	/**
	 * Unpacks the zip at srcPath into the folder destPath on a thread of its own, then tells Lua
	 * 1, or 0 when the zip cannot be read or a file cannot be written.
	 */
	public void unzipFile(final String srcPath, final String destPath) {
		new Thread(new Runnable() {
			public void run() {
				int result = 1;
				try {
					// Each entry goes to destPath joined with its stored name.
					ZipFile zip = new ZipFile(srcPath);
					Enumeration<? extends ZipEntry> entries = zip.entries();
					while (entries.hasMoreElements()) {
						ZipEntry entry = entries.nextElement();
						File file = new File(destPath, entry.getName());
						if (entry.isDirectory()) {
							file.mkdirs();
						} else {
							// Parent folders are made even when the zip lists no folder entries.
							file.getParentFile().mkdirs();
							SDTools.copy(zip.getInputStream(entry), new FileOutputStream(file));
						}
					}
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
					result = 0;
				}
				// srcPath lets Lua tell which unzip has finished.
				LuaEvent.onUnzipFileComplete(srcPath, result);
			}
		}).start();
	}

	/**
	 * Hands the pay result to the page's webviewPayResponseCallback(result, orderid, msg).
	 */
	public void webviewPayResponseCallback(int handle, String result, String orderid, String msg) {
		WebView view = web(handle);
		if (view != null) {
			// JSONObject.quote wraps each value in quotes and escapes it, so it lands in the
			// script as a string literal; a null value becomes an empty string.
			String js = "webviewPayResponseCallback(" + JSONObject.quote(result) + "," + JSONObject.quote(orderid) + ","
					+ JSONObject.quote(msg) + ")";
			// evaluateJavascript exists from API 19; older versions run the script through a
			// javascript: url.
			if (Build.VERSION.SDK_INT >= 19) view.evaluateJavascript(js, null);
			else view.loadUrl("javascript:" + js);
		}
	}

	/**
	 * Opens the Alipay app where it is installed.
	 */
	public void goBackToAlipayApp() {
		// Null when the package is missing or has no launcher activity, and then nothing happens.
		Intent start = mActivity.getPackageManager().getLaunchIntentForPackage(ALIPAY);
		if (start != null) mActivity.startActivity(start);
	}

	/**
	 * Asks the launcher for a shortcut that starts AppGame: through ShortcutManager from Android 8,
	 * by the launcher's install broadcast before.
	 */
	public void addShortcut() {
		// A pinned shortcut's intent must have an action, hence ACTION_MAIN.
		Intent start = new Intent(mActivity, AppGame.class).setAction(Intent.ACTION_MAIN);
		String name = mActivity.getString(R.string.app_name);
		if (Build.VERSION.SDK_INT >= 26) {
			// requestPinShortcut only asks; the launcher may show its own dialog or refuse.
			mActivity.getSystemService(ShortcutManager.class).requestPinShortcut(new ShortcutInfo.Builder(mActivity, "AppGame")
					.setShortLabel(name).setIcon(Icon.createWithResource(mActivity, R.drawable.icon)).setIntent(start).build(), null);
		} else {
			// This broadcast is acted on only by launchers that support it, and needs the
			// install-shortcut permission in the manifest.
			mActivity.sendBroadcast(new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
					.putExtra(Intent.EXTRA_SHORTCUT_INTENT, start).putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
					.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mActivity, R.drawable.icon)));
		}
	}
}
