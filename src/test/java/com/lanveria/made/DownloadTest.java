/*
 * Starts a local HttpServer that serves 64 KB of seeded random bytes in 1 KB writes, 15 ms apart.
 * A whole file therefore takes about 64 × 15 = 960 ms, so a download can be paused while it is
 * still running. The server records each request's Range header. The tests drive
 * ResumableDownloadManager only through LuaEvent download calls and read back the Lua tables those
 * calls fill.
 */
package com.lanveria.made;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanveria.download.ResumableDownloadManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import luaengine.LuaEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private final byte[] data = new byte[64 * 1024];
	/**
	 * The server's threads add to this list while the test thread reads it.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<String>();
	private HttpServer server;
	private String base;

	@Before
	public void serve() throws Exception {
		// Seed 7 makes the served bytes the same on every run, so the file on disk can be compared
		// byte for byte.
		new Random(7).nextBytes(data);
		// Port 0 lets the system pick a free port, which base reads back once the server has
		// started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Serves data slowly, from the start of a "bytes=N-" range; /missing answers 404.
		server.createContext("/", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			// String.valueOf records a missing header as "null", which is why the expected list
			// starts with null.
			ranges.add(String.valueOf(range));
			if (ex.getRequestURI().getPath().equals("/missing")) {
				ex.sendResponseHeaders(404, -1);
			} else {
				// For a header such as "bytes=40960-", stripping the non-digits leaves 40960, so
				// the body starts at that offset with 24576 bytes left.
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
				ex.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
				try (OutputStream out = ex.getResponseBody()) {
					for (int i = from; i < data.length; i += 1024) {
						out.write(data, i, Math.min(1024, data.length - i));
						out.flush();
						Thread.sleep(15);
					}
				} catch (Exception e) {
					// the client stopped reading: paused
				}
			}
			// Closing the exchange in both branches ends the response, for the 404 as well as for
			// a stopped body.
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		LuaTestSupport.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Stores the URL under call.url, then invokes the LuaEvent method named by call through
	 * reflection on the Lua thread. It returns call.key from Lua, or -9 if that is absent; a null
	 * key returns 0.
	 */
	private static int lua(String call, String url, String key) {
		LuaEngine.set(call, "url", url);
		LuaTestSupport.onLua(() -> {
			try {
				LuaEvent.class.getMethod(call).invoke(null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return key == null ? 0 : LuaEngine.getInt(call, key, -9);
	}

	@Test
	public void launchResumePauseResumeGivesTheServedFile() throws Exception {
		String url = base + "/pack.zip";
		// Launch only adds the task (onAdd 1); the status reads 3 until resume starts it.
		lua("launchNewDownloadTask", url, null);
		assertEquals(1, LuaEngine.getInt("launchNewDownloadTask", "onAdd", 0));
		assertEquals(3, lua("queryDownloadStatus", url, "status"));
		lua("resumeDownloadTask", url, null);
		// Polls progress for up to 500 × 10 ms = 5 s, until the first bytes are counted.
		for (int i = 0; i < 500 && lua("queryDownloadProgress", url, "progress") == 0; i++) Thread.sleep(10);
		assertEquals(2, lua("queryDownloadStatus", url, "status"));
		lua("pauseDownloadTask", url, null);
		assertTrue(LuaTestSupport.awaitCall("NativeEvent.onDownloadPause", 5000));
		File file = new File(ResumableDownloadManager.getInstance().getDownloadDir(), "pack.zip");
		// The partial length is taken after onDownloadPause, so it is the offset the next request
		// must resume from.
		long part = file.length();
		int progress = lua("queryDownloadProgress", url, "progress");
		assertTrue(part > 0 && part < data.length && progress > 0 && progress < 100);
		assertEquals(3, lua("queryDownloadStatus", url, "status"));

		lua("resumeDownloadTask", url, null);
		assertTrue(LuaTestSupport.awaitCall("NativeEvent.onDownloadFinish", 10000));
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
		// Exactly two requests were made: the first without a Range header, and the resume asking
		// from the byte count saved at the pause.
		assertEquals("[null, bytes=" + part + "-]", ranges.toString());
		assertEquals(1, LuaEngine.getInt("launchNewDownloadTask", "result", 0));
		assertEquals(file.getPath(), LuaEngine.getString("onDownloadFinish", "fileName"));
		assertTrue(LuaEngine.calls().containsAll(List.of("NativeEvent.onDownloadStart", "NativeEvent.onDownloadProgressUpdate")));
		assertEquals(4, lua("queryDownloadStatus", url, "status"));
		assertEquals(100, lua("queryDownloadProgress", url, "progress"));

		// Delete returns 1 and removes the file. A second delete finds no task and returns 0, and
		// an unknown URL's status reads 0.
		assertEquals(1, lua("deleteDownloadTask", url, "ret"));
		assertFalse(file.exists());
		assertEquals(0, lua("deleteDownloadTask", url, "ret"));
		assertEquals(0, lua("queryDownloadStatus", url, "status"));
	}

	@Test
	public void resumeWithoutLaunchTellsLuaOfAServerError() {
		String url = base + "/missing";
		// Resuming a URL that was never launched still issues a request. The server's 404 comes
		// back to Lua as errorCode 404 with the URL, and the status reads 5.
		lua("resumeDownloadTask", url, null);
		assertTrue(LuaTestSupport.awaitCall("NativeEvent.onDownloadError", 5000));
		assertEquals(404, LuaEngine.getInt("onDownloadError", "errorCode", 0));
		assertEquals(url, LuaEngine.getString("onDownloadError", "url"));
		assertEquals(5, lua("queryDownloadStatus", url, "status"));
	}
}
