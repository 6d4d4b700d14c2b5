/*
 * Captures part of the screen for sharing and hands it to Lua as an event. The window's view tree
 * is drawn, which has to happen on the UI thread, so the whole job is posted there, the event
 * included.
 */
package com.lanveria.entity.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;

import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;

import java.io.FileOutputStream;

public class ShareUtil {
	/**
	 * On the UI thread, saves the region (x, y, w, h) of the screen as eventName.png in the image
	 * folder, adds its path to data under "pic", then posts the string event eventName with data.
	 * A region that cannot be saved leaves "pic" out, and the event is posted all the same.
	 */
	public static void creatShareBmp(final String eventName, final Bundle data, final int x, final int y, final int w, final int h) {
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				String path = AppActivity.mActivity.mImagePath + eventName + ".png";
				try {
					Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bmp);
					// Shifting the canvas by -x, -y puts the region's top left at the bitmap's
					// origin, so drawing the whole decor view keeps only the region: with x 100
					// and w 200, screen columns 100 to 299 are kept.
					canvas.translate(-x, -y);
					AppActivity.mActivity.getWindow().getDecorView().draw(canvas);
					FileOutputStream out = new FileOutputStream(path);
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					// Set only once the file is closed, so Lua never gets the path of a partly
					// written picture.
					data.putString("pic", path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				LuaEvent.sendMessage(eventName, data);
			}
		});
	}
}
