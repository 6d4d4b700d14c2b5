/*
 * Downloads one picture named in a JSON request and reports the outcome to Lua. download is static
 * and package-visible so that DownLoadImage2 can run it on its queue, while doDownLoadPic runs it
 * on a new thread for each call.
 */
package com.lanveria.entity.images;

import com.lanveria.entity.common.SDTools;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a picture over HTTP into the image folder on a thread of its own, then tells Lua its
 * path through LuaEvent.onImageDownloadComplete.
 */
public class DownLoadImage {
	private final String eventKey;

	public DownLoadImage(String eventKey) {
		this.eventKey = eventKey;
	}

	public void doDownLoadPic(final String json) {
		new Thread(new Runnable() {
			public void run() {
				download(json);
			}
		}).start();
	}

	/**
	 * Saves the body of imgUrl as imgName in the image folder (json as LuaEvent.DownloadImage
	 * writes it) and tells Lua its path. A bad URL, a failed fetch or an answer other than 200
	 * gives a null path.
	 */
	static void download(String json) {
		// Declared outside the try so the callback always runs with what was learned; a url stays
		// null when the JSON itself cannot be read.
		String imgUrl = null;
		String path = null;
		try {
			JSONObject obj = new JSONObject(json);
			imgUrl = obj.getString("imgUrl");
			HttpURLConnection conn = (HttpURLConnection) new URL(imgUrl).openConnection();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// imgName is appended to the folder path as it stands; a missing imgName throws
				// and gives a null path.
				String file = AppActivity.mActivity.mImagePath + obj.getString("imgName");
				SDTools.copy(conn.getInputStream(), new FileOutputStream(file));
				// Set only after copy has finished and closed the file.
				path = file;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LuaEvent.onImageDownloadComplete(imgUrl, path);
	}
}
