/*
 * Static helpers for copying streams, copying bundled pictures into a folder, and reading a QR
 * code from a picture file. copy is the piece the other classes share: they hand it an input and
 * an output and count on it closing both.
 */
package com.lanveria.entity.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and picture helpers for the image folder.
 */
public class SDTools {
	/**
	 * Copies the pictures that ship with the app (assets/images) into the folder path, which ends
	 * with '/', over older copies. The first picture that cannot be copied ends the run.
	 */
	public static void batchSaveBmp(Context context, String path) {
		try {
			// list gives names relative to images, hence the prefix on open; an empty folder
			// copies nothing.
			for (String name : context.getAssets().list("images")) {
				copy(context.getAssets().open("images/" + name), new FileOutputStream(path + name));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies in to out, then closes both, also when the copy fails.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			// Reads up to 8 KB at a time until read returns -1.
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Returns the text of the QR code in the picture at filePath, or null when the file is no
	 * picture or the picture holds no QR code.
	 */
	public static String parseQRCode(String filePath) {
		Bitmap bmp = BitmapFactory.decodeFile(filePath);
		if (bmp == null) {
			return null;
		}
		int w = bmp.getWidth(), h = bmp.getHeight();
		// One ARGB int per pixel, row after row, the layout RGBLuminanceSource takes; a 1000 by
		// 1000 picture needs a million ints here.
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			// The QR reader's not-found, checksum and format failures are all ReaderExceptions, so
			// any failed decode gives null.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
