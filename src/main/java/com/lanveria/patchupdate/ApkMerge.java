/*
 * Execute reads the three paths on the calling thread before the worker starts, so the worker
 * never touches the dict itself. The worker reads the old APK and the patch whole into memory and
 * hands both to jbsdiff's Patch.patch. Only after the output is closed is the result posted to the
 * Lua thread.
 */
package com.lanveria.patchupdate;

import com.lanveria.made.AppActivity;

import io.sigpipe.jbsdiff.Patch;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Applies the patch (bsdiff's format) at patchUpdate.patchPath to the installed APK, writing the
 * new APK to patchUpdate.newApkPath on a thread of its own, then tells Lua
 * onMergeNewApk.result: 1 when made, 0 when not.
 */
public class ApkMerge {
	public ApkMerge() {
	}

	public void Execute() {
		final String oldApkPath = AppActivity.mActivity.getApplicationInfo().sourceDir;
		final String patchPath = AppActivity.dict_get_string("patchUpdate", "patchPath");
		final String newApkPath = AppActivity.dict_get_string("patchUpdate", "newApkPath");
		new Thread(new Runnable() {
			public void run() {
				int result = 0;
				try {
					FileOutputStream out = new FileOutputStream(newApkPath);
					try {
						Patch.patch(read(oldApkPath), read(patchPath), out);
					} finally {
						// The output is closed even when patching throws, and any exception leaves
						// result at 0.
						out.close();
					}
					result = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// result is assigned twice, so it isn't effectively final; the inner Runnable can
				// capture only this final copy.
				final int merged = result;
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						AppActivity.dict_set_int("onMergeNewApk", "result", merged);
						AppActivity.call_lua("NativeEvent.onMergeNewApk");
					}
				});
			}
		}).start();
	}

	private static byte[] read(String path) throws IOException {
		// The array is sized to the file's length, and readFully throws EOFException if the file
		// ends sooner.
		byte[] bytes = new byte[(int) new File(path).length()];
		DataInputStream in = new DataInputStream(new FileInputStream(path));
		try {
			in.readFully(bytes);
		} finally {
			in.close();
		}
		return bytes;
	}
}
