/*
 * Wraps one HTTP GET on a background thread whose result goes back to Lua through the engine's
 * dictionary. The network thread only fetches and decodes; the two dictionary writes and the Lua
 * call are posted to the Lua thread together, so Lua reads a result and a text from the same
 * fetch. A null text is the one failure signal for a bad url, an exception and a non-200 answer
 * alike.
 */
package com.lanveria.entity;

import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Fetches a URL on a thread of its own and hands its text to Lua on the Lua thread: table
 * GetContentFromGZURL gets GetContentFromGZURLResponse, the text (unzipped when the body is gzip),
 * and result 1; or result 0 and "" when the fetch fails or the server answers other than 200.
 * Then NativeEvent.onGetContentFromGZURL runs.
 */
public class GetContentFromGZ {
	private final String url;

	public GetContentFromGZ(String url) {
		this.url = url;
	}

	public void execute() {
		new Thread(new Runnable() {
			public void run() {
				// Stays null unless the whole body was read and decoded, which is what the Lua
				// side treats as failure.
				String text = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = new BufferedInputStream(conn.getInputStream());
						// A gzip body is told by its first two bytes, whatever the headers say.
						in.mark(2);
						// GZIP_MAGIC holds the two bytes little-endian, so the first byte read
						// goes in the low bits and the second is shifted up by 8.
						boolean gzip = (in.read() | in.read() << 8) == GZIPInputStream.GZIP_MAGIC;
						// Back to the first byte, so both the gzip stream and the plain path read
						// the whole body; mark(2) keeps those two bytes in the buffer.
						in.reset();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// copy closes the streams, the connection's input with them.
						SDTools.copy(gzip ? new GZIPInputStream(in) : in, out);
						text = out.toString("UTF-8");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A final copy of the text for the runnable posted to the Lua thread.
				final String content = text;
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						AppActivity.dict_set_int(HandMachine.GETGZ, "result", content == null ? 0 : 1);
						AppActivity.dict_set_string(HandMachine.GETGZ, HandMachine.GETGZ_RESPONSE, content == null ? "" : content);
						AppActivity.call_lua("NativeEvent.onGetContentFromGZURL");
					}
				});
			}
		}).start();
	}
}
