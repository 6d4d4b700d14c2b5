/*
 * Runs LuaEvent media and HTTP calls end to end: each call reads a LuaEngine table, does its work
 * on another thread, and ends with a NativeEvent callback whose table the test then reads. setUp
 * starts AppGame, reads the shipped default_head.png as a known PNG, and starts a JDK HttpServer
 * on loopback whose handler keeps the last request body. The lua helper resets LuaEngine, fills
 * one table, runs the call on the Lua thread and waits for the callback, so each assertion sees
 * only the values that call wrote.
 */
package com.lanveria.made;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static luaengine.LuaEngine.get;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanveria.entity.core.HandMachine;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import luaengine.LuaEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Media calls from the LuaEvent call to the Lua callback. The server on 127.0.0.1 answers /img with
 * a picture, /gz with gzip text, /missing with 404, else "reply:" and the path.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	private AppGame game;
	private File head;
	private HttpServer server;
	private String base;
	/**
	 * Written on the server's handler thread and read on the test thread, hence volatile; it holds
	 * only the most recent request body.
	 */
	private volatile String lastBody;

	@Before
	public void setUp() throws Exception {
		game = LuaTestSupport.start();
		// AppGame writes default_head.png into mImagePath during start; tests use it both as
		// served content and as a local file to upload or share.
		head = new File(game.mImagePath + "default_head.png");
		final byte[] png = Files.readAllBytes(head.toPath());
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		// Closing the gzip stream writes its trailer, so gz.toByteArray() holds a complete gzip
		// body when it is served.
		try (GZIPOutputStream zip = new GZIPOutputStream(gz)) {
			zip.write("配置 ok".getBytes("UTF-8"));
		}
		// Port 0 lets the OS pick a free port, read back below for base; backlog 0 means the
		// system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// ISO-8859-1 maps each byte to one char, so binary multipart bodies survive and text
			// parts can still be found with contains.
			lastBody = new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1");
			String path = ex.getRequestURI().getPath();
			// /missing gets the plain reply text too; only its status differs, so a call that
			// ignored the status would see reply:/missing as success.
			byte[] out = path.equals("/img") ? png : path.equals("/gz") ? gz.toByteArray() : ("reply:" + path).getBytes();
			ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// stop(0) closes at once without waiting for open exchanges.
		server.stop(0);
	}

	/** Fills table with the key, value pairs, makes the Lua call, waits for NativeEvent.fn. */
	private static void lua(String table, Runnable call, String fn, Object... kv) {
		// The reset clears earlier recorded calls, so awaitCall cannot match a callback left over
		// from an earlier lua() in the same test.
		LuaEngine.reset();
		// kv must have even length, a String key at each even index followed by its value.
		for (int i = 0; i < kv.length; i += 2) {
			LuaEngine.set(table, (String) kv[i], kv[i + 1]);
		}
		LuaTestSupport.onLua(call);
		// The callback name is the assertion message, so a timeout names the callback that never
		// came.
		assertTrue(fn, LuaTestSupport.awaitCall("NativeEvent." + fn, 5000));
	}

	@Test
	public void initSavesShippedImages() {
		assertTrue(head.length() > 0);
	}

	@Test
	public void downloadImageSavesOrAnswersNullPath() throws Exception {
		// On success imgPath is mImagePath plus imgName, and the saved file equals the served PNG
		// byte for byte.
		lua("DownloadImage", LuaEvent::DownloadImage, "onImageDownloadComplete", "imgUrl", base + "/img", "imgName", "a.png");
		assertEquals(game.mImagePath + "a.png", get("ImageDownloadComplete", "imgPath"));
		assertArrayEquals(Files.readAllBytes(head.toPath()), Files.readAllBytes(new File(game.mImagePath + "a.png").toPath()));
		// An unparseable URL still answers the callback, with imgPath read back as an empty
		// string.
		lua("DownloadImage", LuaEvent::DownloadImage, "onImageDownloadComplete", "imgUrl", "bad url", "imgName", "b.png");
		assertEquals("", get("ImageDownloadComplete", "imgPath"));
	}

	@Test
	public void downloadImageExtSavesOrAnswersNullPath() {
		lua("DownloadImage2", LuaEvent::DownloadImageExt, "onImageDownloadComplete", "imgUrl", base + "/img", "imgName", "c.png");
		assertEquals(game.mImagePath + "c.png", get("ImageDownloadComplete", "imgPath"));
		// Here the failure is a 404, not a bad URL: the call must treat the status as failure
		// rather than save the reply text as the image.
		lua("DownloadImage2", LuaEvent::DownloadImageExt, "onImageDownloadComplete", "imgUrl", base + "/missing", "imgName", "d.png");
		assertEquals("", get("ImageDownloadComplete", "imgPath"));
	}

	@Test
	public void httpPostAnswersTheReply() {
		lua("HttpPost", LuaEvent::HttpPost, "onHttpPost", "url", base + "/post", "data", "a=1&b=2");
		// data is sent as the raw request body, unchanged.
		assertEquals("a=1&b=2", lastBody);
		// result is the integer 1 and data holds the response body; the 404 below gives result 0.
		assertEquals(1, get("onHttpPost", "result"));
		assertEquals("reply:/post", get("onHttpPost", "data"));
		lua("HttpPost", LuaEvent::HttpPost, "onHttpPost", "url", base + "/missing", "data", "x");
		assertEquals(0, get("onHttpPost", "result"));
	}

	@Test
	public void getContentFromGZURLUnzipsOrFails() {
		// Three cases in order: a gzip body is inflated, a plain body is passed through as text,
		// and a bad URL gives empty text with result 0.
		String[] urls = {base + "/gz", base + "/plain", "bad url"};
		String[] texts = {"配置 ok", "reply:/plain", ""};
		for (int i = 0; i < 3; i++) {
			lua("GetContentFromGZURL", LuaEvent::GetContentFromGZURL, "onGetContentFromGZURL", "url", urls[i]);
			// The text and result are read from the HandMachine.GETGZ table, not from
			// onGetContentFromGZURL, even though that is the callback awaited.
			assertEquals(texts[i], get(HandMachine.GETGZ, HandMachine.GETGZ_RESPONSE));
			assertEquals(i < 2 ? 1 : 0, get(HandMachine.GETGZ, "result"));
		}
	}

	@Test
	public void uploadsPostTheFileOrAnswerZero() {
		String path = head.getPath();
		lua("UploadImage", LuaEvent::UploadImage, "onImageUploadComplete", "url", base + "/up", "data", path);
		// The file goes in a multipart part under its own name; PNG shows up because ISO-8859-1
		// decoding keeps the PNG signature bytes readable.
		assertTrue(lastBody.contains("filename=\"default_head.png\"") && lastBody.contains("PNG"));
		assertEquals(1, get("ImageUploadComplete", "result"));
		assertEquals(path, get("ImageUploadComplete", "path"));
		assertEquals("reply:/up", get("ImageUploadComplete", "jsonData"));
		lua("UpDumpFile", LuaEvent::UpDumpFile, "onDumpFileUpload", "url", base + "/dump", "data", "d1", "filepath", path);
		// Form fields are checked in raw multipart layout: name line, blank line, value, CRLF.
		assertTrue(lastBody.contains("name=\"data\"\r\n\r\nd1\r\n"));
		assertEquals(1, get("onDumpFileUpload", "result"));
		lua("sendFeedbackPicture", LuaEvent::sendFeedbackPicture, "onSendFeedbackPicComplete",
				"url", base + "/fb", "method", "m1", "data", "d2", "path", path);
		assertTrue(lastBody.contains("name=\"method\"\r\n\r\nm1\r\n"));
		assertEquals(1, get("onSendFeedbackPicComplete", "result"));
		assertEquals("reply:/fb", get("onSendFeedbackPicComplete", "desc"));
		// A 404 gives 0 for the image upload, and a missing local file gives 0 for the dump
		// upload, covering a server failure and a file failure.
		lua("UploadImage", LuaEvent::UploadImage, "onImageUploadComplete", "url", base + "/missing", "data", head.getPath());
		assertEquals(0, get("ImageUploadComplete", "result"));
		lua("UpDumpFile", LuaEvent::UpDumpFile, "onDumpFileUpload", "url", base + "/dump", "data", "d", "filepath", "/no/file");
		assertEquals(0, get("onDumpFileUpload", "result"));
	}

	@Test
	public void versionSyncWritesTheVersion() {
		// Version_sync answers synchronously, so no callback is awaited and the table is read
		// right after onLua.
		LuaTestSupport.onLua(LuaEvent::Version_sync);
		assertEquals("1.0", get("Version_sync", "versionName"));
		assertEquals(1, get("Version_sync", "versionCode"));
	}

	@Test
	public void updateVersionRunsOnce() {
		LuaEngine.set("updateVersion", "updateUrl", "http://127.0.0.1/new.apk");
		LuaTestSupport.onLua(LuaEvent::updateVersion);
		ShadowActivity activity = shadowOf(game);
		assertEquals("http://127.0.0.1/new.apk", activity.getNextStartedActivity().getDataString());
		// getNextStartedActivity removes the intent it returns, so null on the second read proves
		// exactly one activity was started.
		assertNull(activity.getNextStartedActivity());
	}

	@Test
	public void choosePictureCopiesThePickOrAnswersZero() throws Exception {
		// The same flow runs for a pick and then a cancel; clearing the 1003 listeners and
		// LuaEngine at the top of each round keeps the first round from leaking into the second.
		for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
			// QQLogin drops every 1003 listener when it gets a result.
			HandMachine.getHandMachine().removeEventListeners(HandMachine.HANDLER_APP_ACTIVITYRESULT);
			LuaEngine.reset();
			LuaTestSupport.onLua(LuaEvent::choosePicture);
			Intent picker = shadowOf(game).getNextStartedActivityForResult().intent;
			assertEquals("image/*", picker.getType());
			// The test answers the picker with the head file's URI, as if the user had picked it.
			shadowOf(game).receiveResult(picker, result, new Intent().setData(Uri.fromFile(head)));
			assertTrue(LuaTestSupport.awaitCall("NativeEvent.onChoosePictureComplete", 5000));
			// On OK the pick is copied to mImagePath + choosePicture with result 1; on cancel path
			// is empty and result 0.
			assertEquals(result == Activity.RESULT_OK ? game.mImagePath + "choosePicture" : "", get("onChoosePictureComplete", "path"));
			assertEquals(result == Activity.RESULT_OK ? 1 : 0, get("onChoosePictureComplete", "result"));
		}
		// Checked after the loop, so the cancel round must not have overwritten or removed the
		// copy from the OK round.
		assertArrayEquals(Files.readAllBytes(head.toPath()), Files.readAllBytes(new File(game.mImagePath + "choosePicture").toPath()));
	}

	@Test
	public void composeSharePicSavesThePicture() {
		// type and multiplier go in as integers and coins as a string; headPicPath is a bare file
		// name, not a full path.
		lua("composeSharePic", LuaEvent::composeSharePic, "onComposeSharePicComplete",
				"type", 0, "headPicPath", "default_head.png", "coins", "100", "multiplier", 3);
		assertEquals(game.mImagePath + "sharePic.png", get("onComposeSharePicComplete", "filePath"));
		assertTrue(new File(game.mImagePath + "sharePic.png").length() > 0);
	}

	@Test
	public void parseQRCodePictureReadsTheCodeOrAnswersZero() throws Exception {
		// The QR matrix is drawn pixel by pixel with x = i % 200 and y = i / 200, black for set
		// modules and white otherwise; for example i = 201 paints x 1, y 1.
		BitMatrix code = new QRCodeWriter().encode("lanveria:42", BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 200 * 200; i++) {
			img.setRGB(i % 200, i / 200, code.get(i % 200, i / 200) ? 0 : 0xFFFFFF);
		}
		File qr = new File(game.mImagePath + "qr.png");
		ImageIO.write(img, "png", qr);
		lua("parseQRCodePicture", LuaEvent::parseQRCodePicture, "onParseQRCodePicComplete", "path", qr.getPath());
		assertEquals(1, get("onParseQRCodePicComplete", "success"));
		assertEquals("lanveria:42", get("onParseQRCodePicComplete", "result"));
		// The head picture has no QR code, so decoding fails and success is 0.
		lua("parseQRCodePicture", LuaEvent::parseQRCodePicture, "onParseQRCodePicComplete", "path", head.getPath());
		assertEquals(0, get("onParseQRCodePicComplete", "success"));
	}

	@Test
	public void shareHandsToTheAppOrAnswersZero() throws Exception {
		// The share writes the image into MediaStore; registering an output stream for row 1
		// captures those bytes so they can be compared with the head file.
		Uri media = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
		ByteArrayOutputStream handed = new ByteArrayOutputStream();
		shadowOf(game.getContentResolver()).registerOutputStream(media, handed);
		lua("shareToQQ", LuaEvent::shareToQQ, "onShareResult",
				"title", "t", "summary", "s", "targetUrl", "http://127.0.0.1/x", "imgLocalUrl", "default_head.png");
		assertEquals(1, get("onShareResult", "result"));
		Intent sent = shadowOf(game).getNextStartedActivity();
		assertEquals("com.tencent.mobileqq", sent.getPackage());
		// EXTRA_TEXT joins summary and targetUrl with a single space.
		assertEquals("s http://127.0.0.1/x", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(media, sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertArrayEquals(Files.readAllBytes(head.toPath()), handed.toByteArray());
		// With checkActivities on, startActivity throws when no activity matches, so the next
		// share cannot hand off and must answer 0; its imgPath is also empty.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		lua("shareToWeibo", LuaEvent::shareToWeibo, "onShareResult", "text", "w", "imgPath", "");
		assertEquals(0, get("onShareResult", "result"));
	}

	@Test
	public void sendFeedSinaPostsItsEventWithTheScreenPicture() {
		final Bundle[] seen = new Bundle[1];
		// seen[0] is read straight after onLua, so the event must have been delivered by the time
		// both loopers are drained.
		HandMachine.getHandMachine().addEventListener("SinaSendFeed", data -> seen[0] = ((Bundle) data).getBundle("data"));
		LuaEngine.set("SendFeedSina", "message", "m");
		// w and h size the screen capture that is saved to the file named by pic.
		LuaEngine.set("SendFeedSina", "w", 40);
		LuaEngine.set("SendFeedSina", "h", 30);
		LuaTestSupport.onLua(LuaEvent::SendFeedSina);
		assertEquals("m", seen[0].getString("message"));
		assertTrue(new File(seen[0].getString("pic")).length() > 0);
	}

	@Test
	public void unzipFileUnpacksOrAnswersZero() throws Exception {
		File zip = new File(game.mImagePath + "a.zip");
		// One nested entry checks that unzipFile creates the d directory under destPath.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("d/a.txt"));
			out.write("hi".getBytes());
		}
		String dest = game.mImagePath + "out";
		lua("unzipFile", LuaEvent::unzipFile, "onUnzipFileComplete", "srcPath", zip.getPath(), "destPath", dest);
		assertEquals(zip.getPath(), get("onUnzipFileComplete", "srcPath"));
		assertEquals(1, get("onUnzipFileComplete", "result"));
		assertEquals("hi", new String(Files.readAllBytes(new File(dest, "d/a.txt").toPath())));
		// Overwriting the same path with bytes that are not a zip makes the second call fail with
		// result 0.
		Files.write(zip.toPath(), "not a zip".getBytes());
		lua("unzipFile", LuaEvent::unzipFile, "onUnzipFileComplete", "srcPath", zip.getPath(), "destPath", dest);
		assertEquals(0, get("onUnzipFileComplete", "result"));
	}
}
