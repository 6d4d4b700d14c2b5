/*
 * Checks the LuaEvent UI and device calls: web views, back button, alerts, loading and toast,
 * brightness, device queries, restart and update, installed packages, app info, timeouts and text
 * measurement. Calls add their views to the content frame, so top returns the newest one. put
 * fills a table from key, value pairs, and get joins several table.key values with spaces so one
 * assertion checks them all. Most steps run inside onLua, so the call runs on the Lua thread and
 * both loopers are drained before checking.
 */
package com.lanveria.made;

import static com.lanveria.made.LuaTestSupport.drain;
import static com.lanveria.made.LuaTestSupport.onLua;
import static com.lanveria.made.LuaTestSupport.start;
import static luaengine.LuaEngine.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.os.*;
import android.telephony.TelephonyManager;
import android.view.*;
import android.webkit.*;

import com.lanveria.entity.core.HandMachine;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
	static final String U = "http://127.0.0.1/";

	static View top(AppGame game) {
		ViewGroup content = game.findViewById(android.R.id.content);
		// New views go last into android.R.id.content, so the last child is the one the latest
		// call added.
		return content.getChildAt(content.getChildCount() - 1);
	}

	static void put(String table, Object... pairs) {
		for (int i = 0; i < pairs.length; i += 2) set(table, (String) pairs[i], pairs[i + 1]);
	}

	static String get(String... keys) {
		String all = "";
		// Each key splits on dots into table and field, e.g. GetDeviceBrightness.value; values
		// join with spaces and substring(1) drops the leading one, and a missing value shows as
		// null.
		for (String key : keys) all += " " + getString(key.split("\\.")[0], key.split("\\.")[1]);
		return all.substring(1);
	}

	static void idle(long ms) {
		// Moves the main looper's clock on by ms and runs what falls due; the Lua thread is not
		// touched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void webViewShowsPagesAndTellsLua() {
		AppGame game = start();
		put("NewWebView", "x", 10, "y", 20, "width", 300, "height", 200);
		onLua(LuaEvent::NewWebView);
		int h = getInt("NewWebView", "handle", 0);
		WebView web = (WebView) top(game);
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) web.getLayoutParams();
		// x and y become the left and top margins; width and height are the layout size.
		assertEquals("10 20 300 200", p.leftMargin + " " + p.topMargin + " " + p.width + " " + p.height);
		ShadowWebView page = shadowOf(web);
		page.performSuccessfulPageLoadClientCallbacks();
		for (String url : new String[] {U + "a", U + "b"}) {
			put("SetWebViewUrl", "handle", h, "url", url);
			onLua(LuaEvent::SetWebViewUrl);
			// Each URL also goes into the shadow history, so the view has a page to go back to.
			page.pushEntryToHistory(url);
		}
		assertEquals(U + "b " + h + " 1", get("WebViewShouldStartLoad.request", "WebViewDidFinishLoad.handle",
				"WebViewDidFinishLoad.result"));
		WebViewClient client = page.getWebViewClient();
		// The client is driven directly: a request for c, an error, then the finish, so the finish
		// reports result 0.
		client.shouldOverrideUrlLoading(web, U + "c");
		client.onReceivedError(web, -2, "down", U + "c");
		client.onPageFinished(web, U + "c");
		put("GoBackWebView", "handle", h);
		onLua(LuaEvent::GoBackWebView);
		assertEquals(U + "c 0 1 " + h, get("shouldOverrideUrlLoading.request", "WebViewDidFinishLoad.result",
				"GoBackWebView.result", "onWebViewGoBack.handle"));
		assertEquals(1, page.getGoBackInvocations());
		put("changeWebViewPosAndSize", "handle", h, "width", 50, "height", 60);
		put("HideView", "handle", h);
		// Resize and hide run in one Lua task; only the new height is asserted, then the view is
		// GONE.
		onLua(() -> { LuaEvent.changeWebViewPosAndSize(); LuaEvent.HideView(); });
		assertEquals(60, web.getLayoutParams().height);
		assertEquals(View.GONE, web.getVisibility());
		put("ShowView", "handle", h);
		put("webviewPayResponseCallback", "handle", h, "result", "ok", "orderid", "7", "msg", "paid \"now\"");
		onLua(() -> { LuaEvent.ShowView(); LuaEvent.webviewPayResponseCallback(); });
		assertEquals(View.VISIBLE, web.getVisibility());
		// The quotes inside msg are escaped with backslashes, so the JavaScript string literal
		// stays intact.
		assertEquals("webviewPayResponseCallback(\"ok\",\"7\",\"paid \\\"now\\\"\")", page.getLastEvaluatedJavascript());
		put("DelView", "handle", h);
		onLua(LuaEvent::DelView);
		assertNull(web.getParent());
	}

	@Test
	public void emptyUrlOrUnknownHandleDoesNothing() {
		AppGame game = start();
		onLua(LuaEvent::NewFullScreenWebView);
		WebView web = (WebView) top(game);
		// The full-screen view reads no inputs and fills the parent's width.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().width);
		put("SetWebViewUrl", "handle", getInt("NewWebView", "handle", 0), "url", "");
		put("OpenUrl", "url", "");
		put("UpdateApp", "force", 1);
		// 99 is a handle no view holds; every call below gets such a handle or an empty URL and
		// must leave the view, the activity and started activities unchanged.
		put("GoBackWebView", "handle", 99);
		for (Runnable call : new Runnable[] {LuaEvent::SetWebViewUrl, LuaEvent::HideView, LuaEvent::DelView, LuaEvent::GoBackWebView,
				LuaEvent::changeWebViewPosAndSize, LuaEvent::webviewPayResponseCallback, LuaEvent::OpenUrl, LuaEvent::UpdateApp})
			onLua(call);
		assertEquals(web, top(game));
		assertEquals(View.VISIBLE, web.getVisibility());
		assertNull(shadowOf(web).getLastLoadedUrl());
		assertEquals("0", get("GoBackWebView.result"));
		assertNull(shadowOf(game).getNextStartedActivity());
		assertFalse(game.isFinishing());
	}

	@Test
	public void backButtonTellsLua() {
		AppGame game = start();
		put("newBackButton", "width", 120, "height", 60);
		onLua(LuaEvent::newBackButton);
		android.widget.Button button = (android.widget.Button) top(game);
		assertEquals("返回", button.getText().toString());
		button.performClick();
		drain();
		assertTrue(calls().contains("NativeEvent.onBackButtonClick"));
		onLua(LuaEvent::hideBackButton);
		assertNull(button.getParent());
	}

	@Test
	public void alertTellsLuaItsButton() {
		start();
		put("ShowAlert", "title", "T", "content", "C", "cancelBut", "No", "okBut", "Yes");
		for (int close = 0; close < 2; close++) {
			put("ShowAlert", "close", close);
			onLua(LuaEvent::ShowAlert);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("C", shadowOf(alert).getMessage());
			// close 0 clicks the positive button and close 1 the negative; butIndex is then 1 -
			// close, so 1 and 0.
			alert.getButton(close == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			drain();
			assertEquals(1 - close + "", get("AlertButtonClick.butIndex"));
			// With close 0 the dialog is still showing after the click and HitAlert dismisses it;
			// with close 1 the click already closed it.
			assertEquals(close == 0, alert.isShowing());
			onLua(LuaEvent::HitAlert);
			assertFalse(alert.isShowing());
		}
	}

	@Test
	public void errorLoadingAndToastShow() {
		AppGame game = start();
		put("PopupErrorDialog", "msg", "boom");
		put("ShowLoading", "mask", 1);
		put("ShowToast", "text", "hi");
		onLua(() -> { LuaEvent.PopupErrorDialog(); LuaEvent.ShowLoading(); LuaEvent.showToast(); });
		assertEquals("boom", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		View loading = top(game);
		// With mask 1 the loading view is clickable, so it takes touches meant for views beneath
		// it.
		assertTrue(loading.isClickable());
		onLua(LuaEvent::HideLoading);
		assertNull(loading.getParent());
	}

	@Test
	public void brightnessGotIsSet() {
		start();
		put("SetDeviceBrightness", "value", 0.5);
		onLua(() -> { LuaEvent.SetDeviceBrightness(); LuaEvent.GetDeviceBrightness(); LuaEvent.SetDefaultDeviceBrightness(); });
		// GetDeviceBrightness reads back 0.5, the value just set; defaultBrightness is expected to
		// be 140 after SetDefaultDeviceBrightness.
		assertEquals("0.5 140", get("GetDeviceBrightness.value") + " " + Utility.defaultBrightness);
	}

	@Test
	public void deviceAnswersLua() {
		AppGame game = start();
		// Level 42 of scale 100 gives the expected 0.42.
		game.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100));
		shadowOf(game.getSystemService(TelephonyManager.class)).setLine1Number("13800000000");
		ShadowConnectivityManager net = shadowOf(game.getSystemService(ConnectivityManager.class));
		// With no active network CheckDeviceNetwork answers 0 and type -1, and networkType answers
		// none.
		net.setActiveNetworkInfo(null);
		onLua(() -> { LuaEvent.DeviceShake(); LuaEvent.GetBatteryLevel(); LuaEvent.getPhoneNum();
				LuaEvent.CheckDeviceNetwork(); LuaEvent.getNetworkType(); LuaEvent.addShortcut();
				LuaEvent.isCMCCMusicEnable(); });
		// DeviceShake vibrates for 300 ms.
		assertEquals(300, shadowOf(game.getSystemService(Vibrator.class)).getMilliseconds());
		assertEquals("0.42 13800000000 0 -1 none", get("GetBatteryLevel.GetBatteryLevel", "GetPhoneNum.phoneNum",
				"CheckDeviceNetwork.result", "CheckDeviceNetwork.type", "networkType.type"));
		// addShortcut pins a shortcut whose id is AppGame.
		assertEquals("AppGame", game.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId());
		// A connected wifi network turns the answers into 1, 1 and wifi.
		net.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, true));
		onLua(() -> { LuaEvent.CheckDeviceNetwork(); LuaEvent.getNetworkType(); });
		assertEquals("1 1 wifi", get("CheckDeviceNetwork.result", "CheckDeviceNetwork.type", "networkType.type"));
	}

	@Test
	public void rebootAndUpdateEndTheApp() {
		AppGame game = start();
		onLua(LuaEvent::RebootApp);
		assertEquals(AppGame.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		// RebootApp starts AppGame again and kills its own process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		put("UpdateApp", "url", U + "new.apk", "force", 1);
		// With force 1 and a URL the call opens the URL and finishes the activity.
		onLua(LuaEvent::UpdateApp);
		assertEquals(U + "new.apk", shadowOf(game).getNextStartedActivity().getDataString());
		assertTrue(game.isFinishing());
	}

	@Test
	public void backgroundExitAndMusicCheckPostTheirCodes() {
		start();
		final java.util.List<String> seen = new java.util.ArrayList<String>();
		for (final int code : new int[] {202, 203, 2010}) {
			// Each listener records its code and the time long from the bundle, or null when the
			// event carries no data.
			HandMachine.getHandMachine().addEventListener(code, data -> seen.add(code + ":"
					+ (data == null ? null : ((Bundle) data).getLong("time"))));
		}
		// time 2 posts 202 with time 2, time 0 posts 203 with no data, and isCMCCMusicEnable posts
		// 2010 with none.
		for (int time : new int[] {2, 0}) {
			put("ExitAppOnBackground", "time", time);
			onLua(LuaEvent::ExitAppOnBackground);
		}
		onLua(LuaEvent::isCMCCMusicEnable);
		assertEquals("[202:2, 203:null, 2010:null]", seen.toString());
	}

	@Test
	public void installedAppsByVersion() {
		AppGame game = start();
		ShadowPackageManager pm = shadowOf(game.getPackageManager());
		String alipay = "com.eg.android.AlipayGphone";
		PackageInfo info = new PackageInfo();
		info.packageName = alipay;
		info.versionName = "8.10";
		// The package has versionName 8.10 and a launcher activity, so both the version checks and
		// the launch have something to find.
		pm.installPackage(info);
		ComponentName main = new ComponentName(alipay, "Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		// 8.10 meets a start version of 8.9 but not 8.10.1, so the answers are 1 and 0; as plain
		// text 8.10 sorts below 8.9, so parts must be compared as numbers.
		put("isPackageInstalled", "packageName", alipay, "startVersion", "8.9");
		put("isCheckZFBInstalled", "packageName", alipay, "startVersion", "8.10.1");
		onLua(() -> { LuaEvent.isPackageInstalled(); LuaEvent.isCheckZFBInstalled(); LuaEvent.isInastalledPhoneQQ();
				LuaEvent.goBackToAlipayApp(); });
		assertEquals("1 0 0", get("onIsPackageInstalled.installed", "onIsCheckZFBInstalled.installed",
				"onIsInstalledPhoneQQ.installed"));
		// The last call in the task starts the package's launcher activity.
		assertEquals(main, shadowOf(game).getNextStartedActivity().getComponent());
	}

	@Test
	public void appInformationReachesLua() {
		start();
		onLua(() -> { LuaEvent.InitAppInfo(); LuaEvent.getAppId(); LuaEvent.getAppKey(); LuaEvent.GetBGDPChannel(); });
		assertEquals("Lanveria lanveria android 1.0 1", get("app_info.product", "app_info.project",
				"app_info.target_platform", "app_info.bundle_version", "app_info.version_code"));
		assertEquals("YOUR_APP_ID YOUR_APP_KEY YOUR_BGDP_CHANNEL", get("parsechannel.appid", "parsechannel.appkey",
				"GetBGDPChannel.channelid"));
	}

	@Test
	public void timeoutTellsItsIdUnlessCleared() {
		AppGame game = start();
		// Three 100 ms timeouts with ids 7, 8 and 9; the clear below reads the table's id, still
		// 9.
		for (int id = 7; id <= 9; id++) {
			put("OSTimeout", "id", id, "ms", 100);
			onLua(LuaEvent::SetOSTimeout);
		}
		onLua(LuaEvent::ClearOSTimeout);
		// Lua clears 8 after its time ran out but before the Lua thread heard of it.
		CountDownLatch hold = new CountDownLatch(1);
		put("OSTimeout", "id", 8);
		// hold keeps the Lua thread busy while idle(100) lets all three timers expire on the main
		// looper; only then does the clear for 8 run.
		game.runOnLuaThread(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
			LuaEvent.ClearOSTimeout();
		});
		idle(100);
		hold.countDown();
		drain();
		assertEquals("7", get("onOSTimeout.id"));
		// Exactly one callback, for 7: 9 was cleared in time and 8 must still be dropped although
		// its time had run out.
		assertEquals(1, Collections.frequency(calls(), "NativeEvent.onOSTimeout"));
	}

	@Test
	public void textBoundsWrapAtLimit() {
		start();
		put("getTextBounds", "text", "text that wraps", "fontName", "sans-serif", "fontSize", 20);
		int[] widths = new int[3];
		for (int i = 0; i < 3; i++) {
			// widthLimit 0 measures without wrapping; half that width forces a wrap, and 1 forces
			// the narrowest wrap, which must still give a positive result.
			put("getTextBounds", "widthLimit", i == 0 ? 0 : i == 1 ? widths[0] / 2 : 1);
			onLua(LuaEvent::getTextBounds);
			widths[i] = getInt("getTextBounds", "result", 0);
		}
		assertTrue(widths[1] > 0 && widths[1] <= widths[0] / 2 && widths[2] > 0);
	}
}
