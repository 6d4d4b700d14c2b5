/*
 * Reads the request from the Lua dictionary on the calling thread, posts it on a new thread, and
 * writes the answer back on the Lua thread. post is static and also sends Utility's multipart
 * uploads, so they share its rule that only a 200 counts as success.
 */
package com.lanveria.made;

import com.lanveria.entity.common.SDTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts HttpPost.data to HttpPost.url on a thread of its own, then tells Lua on the Lua thread:
 * onHttpPost.result 1 with the server's reply in onHttpPost.data, or 0 with "" when the post fails
 * or the server answers other than 200. Then NativeEvent.onHttpPost runs.
 */
class AppHttpPost {
	AppHttpPost() {
	}

	void Execute() {
		// Both values are read here, on the calling thread, and handed to the worker as finals.
		final String url = AppActivity.dict_get_string("HttpPost", "url");
		final String data = AppActivity.dict_get_string("HttpPost", "data");
		new Thread(new Runnable() {
			public void run() {
				String reply = null;
				try {
					// A null data throws here and is reported like a failed post.
					reply = post(url, "application/x-www-form-urlencoded", data.getBytes("UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String result = reply;
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						AppActivity.dict_set_int("onHttpPost", "result", result == null ? 0 : 1);
						AppActivity.dict_set_string("onHttpPost", "data", result == null ? "" : result);
						AppActivity.call_lua("NativeEvent.onHttpPost");
					}
				});
			}
		}).start();
	}

	/**
	 * Posts body to url and returns the reply as UTF-8 text. Throws when the post fails or the
	 * server answers other than 200.
	 */
	static String post(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput makes HttpURLConnection send a POST with a body.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		// getResponseCode sends the request and waits for the status, so the body has to be
		// written and closed before it.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// copy closes the response stream as well.
		SDTools.copy(conn.getInputStream(), reply);
		return reply.toString("UTF-8");
	}
}
