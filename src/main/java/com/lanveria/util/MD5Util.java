/*
 * startVerify reads both dict values on the calling thread, hashes the file on a worker thread and
 * posts the result through runOnLuaThread. There the dict write and the Lua call happen together.
 */
package com.lanveria.util;

import com.lanveria.made.AppActivity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Checks the new APK at patchUpdate.newApkPath against the MD5 Lua gave in patchUpdate.md5 (hex,
 * either case) on a thread of its own, then tells Lua onVerifyMD5.result: 1 when they match, 0
 * when not or when the file cannot be read.
 */
public class MD5Util {
	public static void startVerify() {
		final String newApkPath = AppActivity.dict_get_string("patchUpdate", "newApkPath");
		final String md5 = AppActivity.dict_get_string("patchUpdate", "md5");
		new Thread(new Runnable() {
			public void run() {
				int result = 0;
				try {
					MessageDigest digest = MessageDigest.getInstance("MD5");
					InputStream in = new FileInputStream(newApkPath);
					// The file is hashed in 8 KB chunks, so the APK is never held whole in memory.
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						digest.update(buf, 0, n);
					}
					in.close();
					// BigInteger(1, …) reads the digest as positive, and %032x pads it to 32 hex
					// digits, so a digest whose first byte is 0x0f gives "0f…" instead of dropping
					// the zero. A null md5 makes equalsIgnoreCase false, giving 0.
					result = String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(md5) ? 1 : 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final int matched = result;
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						AppActivity.dict_set_int("onVerifyMD5", "result", matched);
						AppActivity.call_lua("NativeEvent.onVerifyMD5");
					}
				});
			}
		}).start();
	}
}
