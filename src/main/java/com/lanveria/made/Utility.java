package com.lanveria.made;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.core.HandMachine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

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
		// Opens the uri of the version that replaces this one (its download or store page).
		context.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(uri))
				.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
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

	/**
	 * Uploads the picture at the path data to url on a thread of its own, then tells Lua 1, the
	 * path and the server's reply, or 0 and "" when the upload fails.
	 */
	public void uploadImage(final String url, final String data) {
		new Thread(new Runnable() {
			public void run() {
				String reply = postForm(url, data);
				LuaEvent.onImageUploadComplete(reply == null ? 0 : 1, data, reply == null ? "" : reply);
			}
		}).start();
	}

	public void openUrl(String url) {
	}

	public void setBrightness(int brightness) {
	}

	public int getBrightness() {
		return 0;
	}

	/**
	 * Uploads the file at filepath, with data as the field "data", to url on a thread of its own,
	 * then tells Lua 1, or 0 when the upload fails.
	 */
	public void upDumpFile(final String url, final String data, final String filepath) {
		new Thread(new Runnable() {
			public void run() {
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
		HandMachine.getHandMachine().addEventListener(Integer.valueOf(HandMachine.HANDLER_APP_ACTIVITYRESULT), sPictureResult);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		mActivity.startActivityForResult(intent, REQUEST_CHOOSE_PICTURE);
	}

	private static final int REQUEST_CHOOSE_PICTURE = 2001;

	/**
	 * Takes the picker's result from AppActivity.onActivityResult, which comes as event 1003 with
	 * the request and result codes in the extras; other requests' results are left alone.
	 */
	private static final HandMachine.EventFunc sPictureResult = new HandMachine.EventFunc() {
		public void run(Object data) {
			Intent intent = (Intent) data;
			if (intent.getIntExtra("onRequestCode", 0) != REQUEST_CHOOSE_PICTURE) {
				return;
			}
			String path = AppActivity.mActivity.mImagePath + "choosePicture";
			int result = 0;
			if (intent.getIntExtra("onResultCode", 0) == Activity.RESULT_OK && intent.getData() != null) {
				try {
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
			String boundary = "----" + System.currentTimeMillis();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int i = 0; i < fields.length; i += 2) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
						+ fields[i + 1] + "\r\n").getBytes("UTF-8"));
			}
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + new File(filePath).getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			SDTools.copy(new FileInputStream(filePath), body);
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
		Bitmap pic = Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(pic);
		canvas.drawColor(Color.WHITE);
		Bitmap head = BitmapFactory.decodeFile(headPicPath);
		if (head != null) {
			canvas.drawBitmap(head, null, new Rect(20, 20, 180, 180), null);
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(40);
		if (type == 0) {
			canvas.drawText(extras.getString("coins"), 200, 90, paint);
			canvas.drawText("x" + extras.getInt("multiplier"), 200, 150, paint);
		} else if (type == 1) {
			canvas.drawText("No." + extras.getInt("rank"), 200, 120, paint);
		}
		String path = AppActivity.mActivity.mImagePath + "sharePic.png";
		try {
			FileOutputStream out = new FileOutputStream(path);
			pic.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			path = "";
		}
		LuaEvent.onComposeSharePicComplete(path);
	}

	public void shareToQQ(String title, String summary, String targetUrl, String imageLocalUrl) {
		share("com.tencent.mobileqq", title, summary, targetUrl, imageLocalUrl);
	}

	public void shareToQzone(String title, String imageLocalUrl) {
		share("com.qzone", title, title, null, imageLocalUrl);
	}

	/**
	 * The app id and the message type belong to the app's own kit; the share intent takes neither.
	 */
	public void shareToWeixin(String appid, int type, String text, String imgPath, String webpageUrl) {
		share("com.tencent.mm", null, text, webpageUrl, imgPath);
	}

	public void shareToWeixinTimeline(String appid, int type, String text, String imgPath, String webpageUrl) {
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
		intent.putExtra(Intent.EXTRA_TEXT, link == null ? text : text + " " + link);
		try {
			InputStream in = new FileInputStream(imgPath);
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(imgPath).getName());
			values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(imgPath));
			Uri uri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			SDTools.copy(in, mActivity.getContentResolver().openOutputStream(uri));
			intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int result = 1;
		try {
			mActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			result = 0;
		}
		LuaEvent.onShareResult(result);
	}

	public void isCheckZFBInstalled(String packageName, String startVersion) {
	}

	public void isPackageInstalled(String packageName, String startVersion) {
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
					ZipFile zip = new ZipFile(srcPath);
					Enumeration<? extends ZipEntry> entries = zip.entries();
					while (entries.hasMoreElements()) {
						ZipEntry entry = entries.nextElement();
						File file = new File(destPath, entry.getName());
						if (entry.isDirectory()) {
							file.mkdirs();
						} else {
							file.getParentFile().mkdirs();
							SDTools.copy(zip.getInputStream(entry), new FileOutputStream(file));
						}
					}
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
					result = 0;
				}
				LuaEvent.onUnzipFileComplete(srcPath, result);
			}
		}).start();
	}

	public void webviewPayResponseCallback(int handle, String result, String orderid, String msg) {
	}

	public void goBackToAlipayApp() {
	}
}
