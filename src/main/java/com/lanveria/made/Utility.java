package com.lanveria.made;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * The Android work that LuaEvent hands on, run on the UI thread unless a method says otherwise.
 */
public class Utility {
	public static Utility instance;
	public static int mNetworkType;
	public static String mNetworkTypeName;
	public static int defaultBrightness;

	private final Activity mActivity;

	public Utility(Activity activity) {
		mActivity = activity;
	}

	public static String getPhoneNum() {
		return null;
	}

	public static String GetIPAddress() {
		return null;
	}

	public static void updateReplaceVersion(Context context, String uri) {
	}

	public boolean isNetworkAvailable() {
		return false;
	}

	public void showLoading(boolean mask) {
	}

	public void hideLoading() {
	}

	public void facebookLogin() {
		LuaEvent.sendMessage("FBLogin", null);
	}

	public void huaweiLogin() {
		new HuaweiLoginTask().run();
	}

	public int newViewHandle() {
		return 0;
	}

	public void newWebView(int handle, int x, int y, int width, int height) {
	}

	public void newFullScreenWebView(int handle, int x, int y, int width, int height) {
	}

	public void newBackButton(int x, int y, int width, int height) {
	}

	public void hideBackButton() {
	}

	public void changeWebViewPosAndSize(int handle, int x, int y, int width, int height) {
	}

	public void delView(int handle) {
	}

	public void setWebViewUrl(int handle, String url) {
	}

	public boolean canGoBackWebView(int handle) {
		return false;
	}

	public void goBackWebView(int handle) {
	}

	public void showView(int handle) {
	}

	public void hideView(int handle) {
	}

	public void deviceShake() {
	}

	public double getBatteryInfo() {
		return 0;
	}

	public void exitApp() {
		mActivity.finish();
	}

	public void killProcess() {
	}

	public void showAlert(String title, String content, String cancelBut, String okBut, boolean close) {
	}

	public void hitAlert() {
	}

	public void updateApp(String url, boolean force) {
	}

	public void rebootApp() {
	}

	public void popupErrorDialog(String msg) {
	}

	public void uploadImage(String url, String data) {
	}

	public void openUrl(String url) {
	}

	public void setBrightness(int brightness) {
	}

	public int getBrightness() {
		return 0;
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
	}

	public void isPackageInstalled(String packageName, String startVersion) {
	}

	public void unzipFile(String srcPath, String destPath) {
	}

	public void webviewPayResponseCallback(int handle, String result, String orderid, String msg) {
	}

	public void goBackToAlipayApp() {
	}
}
