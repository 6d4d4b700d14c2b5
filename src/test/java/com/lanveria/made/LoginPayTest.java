/*
 * Robolectric tests for the login and pay paths, driven as Lua would drive them. Each test stores
 * inputs in LuaEngine tables and calls LuaEvent methods on the Lua thread through lua(). It then
 * reads back Lua tables, listeners on HandMachine codes, toasts, and what the shadow SmsManager
 * and TelephonyManager hold. pay() and mm() build the PayCenter input; payResponse() reads
 * IAPResponseInfo. The QQ and login-window tests reset or register shared state and restore it.
 */
package com.lanveria.made;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.login.*;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;
import java.util.*;

import luaengine.LuaEngine;
import mm.purchasesdk.Purchase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginPayTest {
	/**
	 * FAIL is the toast for any pay that did not succeed, including one with no porder; CANCEL is
	 * the toast for a pay the user cancelled.
	 */
	private static final String FAIL = "购买未成功，请检查手机卡或网络，稍后再试", CANCEL = "已取消订单";
	/**
	 * Keyed by the code, or by the name, a listener was added under; each key holds the last data
	 * that listener received.
	 */
	private final Map<Object, Object> got = Collections.synchronizedMap(new HashMap<>());

	/** Lua calls these LuaEvent methods on the Lua thread. */
	private static void lua(String... methods) {
		for (final String m : methods) {
			// Each method runs in its own onLua call, in the order given, so later calls see what
			// earlier ones stored.
			LuaTestSupport.onLua(() -> {
				try {
					LuaEvent.class.getMethod(m).invoke(null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		}
	}

	/** Plug-ins at these codes keep what reaches them. */
	private void listen(int... codes) {
		for (final int code : codes) HandMachine.getHandMachine().addEventListener(code, data -> got.put(code, data));
	}

	/**
	 * The shadow lets a test set the IMEI, IMSI, number and operator, and withdraw the phone
	 * permission.
	 */
	private static ShadowTelephonyManager phone() {
		return shadowOf((TelephonyManager) AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE));
	}

	private static String get(String table, String key) {
		return LuaEngine.getString(table, key);
	}

	/**
	 * Joins three IAPResponseInfo fields with spaces; a paid MM order gives "P mm-paid 5".
	 */
	private static String payResponse() {
		return get("IAPResponseInfo", "result") + " " + get("IAPResponseInfo", "serialNumber") + " " + get("IAPResponseInfo", "pmode");
	}

	/**
	 * The last text message handed to SmsManager, with its destination, text and sent
	 * PendingIntent.
	 */
	private static ShadowSmsManager.TextSmsParams sms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/**
	 * org.json accepts the single-quoted JSON; paycode 300 and pmode 5 are fixed, and only porder
	 * varies.
	 */
	private static void mm(String porder) {
		pay("mmPay", "{'porder':'" + porder + "','paycode':'300','pmode':'5'}");
	}

	private static void pay(String method, String json) {
		// startPayCenter reads the method and its JSON from the PayCenter table, so both must be
		// set first.
		LuaEngine.set("PayCenter", "pay_method", method);
		LuaEngine.set("PayCenter", "json_data", json);
		lua("startPayCenter");
	}

	@Test
	public void deviceDetailsReachLuaOrWithoutPermissionAreNullOrTheAndroidId() {
		LuaTestSupport.start();
		phone().setDeviceId("IMEI1");
		phone().setSubscriberId("IMSI1");
		phone().setLine1Number("PHONE1");
		// "46001" is one of the codes getSimType maps to 2, which the check on SimCardType.type
		// expects.
		phone().setSimOperator("46001");
		lua("GuestZhLogin", "InitAppInfo", "getSimCardType", "getSubscriberId");
		assertTrue(get("GuestZhLogin", "GuestZhLogin_result").contains("\"imei\":\"IMEI1\""));
		// The MAC address is what the shadow WifiManager reports.
		assertEquals("IMSI1 PHONE1 02:00:00:00:00:00", get("app_info", "device_imsi") + " "
				+ get("app_info", "phone_num") + " " + get("app_info", "mac_address"));
		assertEquals(2, LuaEngine.getInt("SimCardType", "type", -1));
		assertEquals("IMSI1", get("SimSubscriberId", "id"));
		// With the permission withdrawn, getDeviceId throws SecurityException, so the imei field
		// carries the ANDROID_ID set next.
		phone().setReadPhoneStatePermission(false);
		Settings.Secure.putString(AppActivity.mActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "AID1");
		lua("GuestZhLogin", "InitAppInfo");
		assertTrue(get("GuestZhLogin", "GuestZhLogin_result").contains("\"imei\":\"AID1\""));
		// The IMSI and the number come back null, and concatenating two nulls gives "null null".
		assertEquals("null null", get("app_info", "device_imsi") + " " + get("app_info", "phone_num"));
	}

	@Test
	public void qqLoginReusesTheSavedLoginFirstThenSignsInTheSetAccountOrFails() throws Exception {
		Field instance = QQLogin.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null); // as in a new process: the next login is its first
		LuaTestSupport.start();
		// The first login of the process answers from this saved result, without asking for an
		// account.
		AppActivity.mActivity.getSharedPreferences("saved_qq_login", 0).edit()
				.putString("result", "{'access_token':'T0','sitemid':'S0'}").commit();
		LuaEngine.set("LoginCenter", "login_method", "LoginQQ");
		lua("startLogin");
		// sitemid S0 proves the answer came from the saved login.
		assertEquals("S0", new JSONObject(get("LoginQQ", "LoginQQ_result")).get("sitemid"));
		lua("startLogin"); // no account: the login listener's onError sends nothing
		// event_call still appears only once, so the second login told Lua nothing.
		assertEquals(1, Collections.frequency(LuaEngine.calls(), "event_call"));
		Tencent.setAccount("OPENID1", "TOKEN1", null); // the user-info request fails
		lua("startLogin");
		// A failed user-info request ends the login with CallResult 1.
		assertEquals(1, LuaEngine.getInt("LoginQQ", "CallResult", -1));
		Tencent.setAccount("OPENID1", "TOKEN1", new JSONObject("{'nickname':'Ann','gender':'女'}"));
		lua("startLogin");
		JSONObject r = new JSONObject(get("LoginQQ", "LoginQQ_result"));
		// The openid and token become sitemid and access_token, and the nickname becomes name; the
		// given gender comes back as sex 1.
		assertEquals("OPENID1 TOKEN1 Ann 1", r.get("sitemid") + " " + r.get("access_token") + " " + r.get("name") + " " + r.get("sex"));
		Tencent.setAccount("OPENID2", "TOKEN2", new JSONObject("{}"));
		lua("startChangeAccount");
		r = new JSONObject(get("LoginQQ", "LoginQQ_result"));
		assertEquals("OPENID2", r.get("sitemid"));
		// With empty user info, the changed account gets a name beginning with "Guest".
		assertTrue(r.getString("name").startsWith("Guest"));
	}

	@Test
	public void flowWindowAndExitReachTheLoginsThatHaveThem() {
		LuaTestSupport.start();
		final List<String> seen = new ArrayList<String>();
		// One login that implements all three interfaces records each flow-window and exit call,
		// so their order can be checked.
		class Ex implements LoginInterface, LoginInterfaceEx, ExitAppInterface {
			public void login(String json) {}
			public void logout() {}
			public void changeAccount(String json) {}
			public void showFlowWindow() { seen.add("show"); }
			public void hideFlowWindow() { seen.add("hide"); }
			public void exitApp() { seen.add("exit"); }
		}
		LoginCenter.getInstance().regist("TestLogin", new Ex());
		try {
			lua("showFlowWindow", "hideFlowWindow", "ExitApp");
			assertEquals(Arrays.asList("show", "hide", "exit"), seen);
		} finally {
			// LoginCenter is shared, so the test login is removed even when an assertion fails,
			// keeping it out of later tests.
			LoginCenter.getInstance().unregist("TestLogin");
		}
	}

	@Test
	public void platformLoginsReachHandMachineWithTheirPayloads() {
		LuaTestSupport.start();
		listen(102, 147, 151, 131, 132, 121, 206, 1007);
		HandMachine.getHandMachine().addEventListener("FBLogin", data -> got.put("FBLogin", data));
		// These Lua values are what the logout and login-success calls forward to their codes.
		LuaEngine.set("LooutQQ", "LooutQQ", "q");
		LuaEngine.set("RenRenLogout", "RenRenLogout", "r");
		LuaEngine.set("SinaLogout", "uninstall", 1);
		LuaEngine.set("onLoginSuccess", "mid", 77);
		lua("SinaLogin", "LoginQQ", "LogoutQQ", "RenRenLogin", "RenRenLogout", "SinaLogout", "PhoneNumLogin", "onLoginSuccess", "FBLogin");
		assertTrue(((String) got.get(102)).contains("YOUR_SINA_APP_KEY"));
		assertEquals("{\"appId\":\"YOUR_QQ_APP_ID\"}", got.get(147));
		assertTrue(((String) got.get(131)).contains("YOUR_RENREN_APP_ID"));
		// "q r  " with two trailing spaces means codes 121 and 206 received empty strings.
		assertEquals("q r  ", got.get(151) + " " + got.get(132) + " " + got.get(121) + " " + got.get(206));
		// mid 77 arrives as an int inside a Bundle, and the FBLogin listener's Bundle carries its
		// own event name.
		assertEquals(77, ((Bundle) got.get(1007)).getInt("mid"));
		assertEquals("FBLogin", ((Bundle) got.get("FBLogin")).getString("event"));
	}

	@Test
	public void huaweiLoginWithoutNetworkCancelsToLua() {
		LuaTestSupport.start();
		// With no active network, HuaweiLogin reports CallResult -1 to Lua.
		shadowOf((ConnectivityManager) AppActivity.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		lua("HuaweiLogin");
		assertEquals(-1, LuaEngine.getInt("HuaweiLogin", "CallResult", 0));
	}

	@Test
	public void channelPaysPostTheirCodesWithThePayInfo() {
		LuaTestSupport.start();
		// Pairs of a LuaEvent method and the HandMachine code it posts to. For i = 0, the test
		// listens at 181, stores "AlixPay" as the pay info and calls AlixPay, expecting that same
		// string at 181.
		String[] pays = ("AlixPay 181 AlixPaySmart 182 AlixPaySimple 180 AlixPaySimpleStandard 179 StartTelecomPay 193 StartUnionPay 185 "
				+ "StartTenPay 187 StartWxPay 145 StartMo9Pay 188 StartMobilePay 190 StartMMPay 194 StartMMSMSPay 213 StartFMMPay 195 "
				+ "StartLuomaPay 196 StartHuaJianPay 191 StartWoPay 144 StartEgamePay 217 StartHuaweiPay 231 StartTeleLuomaPay 214 "
				+ "StartPhoneQQPay 215 StartTiantongLuomaPay 216 startQihu360Pay 232").split(" ");
		for (int i = 0; i < pays.length; i += 2) {
			listen(Integer.valueOf(pays[i + 1]));
			LuaEngine.set("IAPPayInfo", "json_data", pays[i]);
			lua(pays[i]);
			assertEquals(pays[i], got.get(Integer.valueOf(pays[i + 1])));
		}
	}

	@Test
	public void paidMmOrderReachesLua() {
		LuaTestSupport.start();
		// A next result of 102 makes the MM purchase succeed, so Lua gets onPayResponse with
		// result P and a toast is shown.
		Purchase.getInstance().setNextResult(102);
		mm("mm-paid");
		assertTrue(LuaEngine.calls().contains("NativeEvent.onPayResponse"));
		assertEquals("P mm-paid 5", payResponse());
		assertEquals("支付已提交", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mobilePaySendsTheSmsAndTellsLuaOnceSent() throws Exception {
		LuaTestSupport.start();
		pay("mobilePay", "{'porder':'mob-1','pmode':'17','fid':'F100'}");
		// The SMS text is the order's fid.
		assertEquals("1065889920 F100", sms().getDestinationAddress() + " " + sms().getText());
		assertTrue(LuaEngine.calls().contains("NativeEvent.onPayRequestSend"));
		// onPayRequestSend comes at once, but onPayResponse waits for the sent result.
		assertFalse(LuaEngine.calls().contains("NativeEvent.onPayResponse"));
		// Firing the sent PendingIntent with RESULT_OK reaches SmsUtil's receiver as its result
		// code, which leads to sendSuccesfully.
		sms().getSentIntent().send(Activity.RESULT_OK);
		LuaTestSupport.drain();
		assertEquals("P mob-1 17", payResponse());
	}

	@Test
	public void failedCancelledOrPorderlessPaysOnlyShowAToast() throws Exception {
		LuaTestSupport.start();
		// With no next result set, the purchase fails and shows FAIL.
		mm("mm-unpaid");
		assertEquals(FAIL, ShadowToast.getTextOfLatestToast());
		// A next result of 401 is shown to the user as a cancel.
		Purchase.getInstance().setNextResult(401);
		mm("mm-cancel");
		assertEquals(CANCEL, ShadowToast.getTextOfLatestToast());
		Purchase.getInstance().setNextResult(102); // would be paid, were Purchase reached
		// A missing porder fails before Purchase is called, so the 102 set above is not used.
		pay("mmPay", "{'paycode':'300','pmode':'5'}");
		assertEquals(FAIL, ShadowToast.getTextOfLatestToast());
		pay("mobilePay", "{'porder':'mob-2','pmode':'17','fid':'F100'}");
		// The short-code-not-allowed code leads to sendCancel, which shows CANCEL.
		sms().getSentIntent().send(SmsManager.RESULT_ERROR_SHORT_CODE_NOT_ALLOWED);
		LuaTestSupport.drain();
		assertEquals(CANCEL, ShadowToast.getTextOfLatestToast());
		pay("mobilePay", "{'porder':'mob-3','pmode':'17','fid':'F100'}");
		// Any other error code leads to sendFailed, which shows FAIL.
		sms().getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		LuaTestSupport.drain();
		assertEquals(FAIL, ShadowToast.getTextOfLatestToast());
		int shown = ShadowToast.shownToastCount();
		pay("mobilePay", "{'pmode':'17','fid':'F100'}");
		// A mobilePay without a porder shows exactly one toast, FAIL.
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(FAIL, ShadowToast.getTextOfLatestToast());
		// None of the failed, cancelled or porderless pays ever reached onPayResponse.
		assertFalse(LuaEngine.calls().contains("NativeEvent.onPayResponse"));
	}
}
