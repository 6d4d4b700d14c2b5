/*
 * Walks the patch update flow: create the update directory, merge a bsdiff patch against the
 * installed APK into a new APK, check its MD5, and start the install. The installed APK is a small
 * file that ApplicationInfo.sourceDir is pointed at. Each step reads the patchUpdate table, and
 * answer waits for the step's NativeEvent callback and returns its result.
 */
package com.lanveria.made;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import luaengine.LuaEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatchUpdateTest {
	/**
	 * LuaEngine is reset after reading, which is why patchPath and newApkPath are set again before
	 * every step.
	 */
	private static int answer(Runnable call, String table) {
		LuaTestSupport.onLua(call);
		assertTrue(LuaTestSupport.awaitCall("NativeEvent." + table, 5000));
		int result = LuaEngine.getInt(table, "result", -1);
		LuaEngine.reset();
		return result;
	}

	@Test
	public void patchTurnsTheInstalledApkIntoTheNewOneAndMd5IsChecked() throws Exception {
		AppGame game = LuaTestSupport.start();
		byte[] oldApk = "the installed apk, version 1.0, abcabc".getBytes("UTF-8");
		byte[] newApk = "abc".getBytes("UTF-8");
		File installed = new File(game.getCacheDir(), "installed.apk");
		Files.write(installed.toPath(), oldApk);
		// Pointing sourceDir at the test file gives the merge a known old input.
		game.getApplicationInfo().sourceDir = installed.getPath();

		LuaTestSupport.onLua(LuaEvent::PatchUpdateDir);
		LuaTestSupport.onLua(LuaEvent::getInternalUpdatePathForLua);
		// ret already ends with a separator, since file names are appended to it directly.
		String dir = LuaEngine.getString("getInternalUpdatePathForLua", "ret");
		assertTrue(new File(dir).isDirectory());
		String patchPath = dir + "p.patch", newApkPath = dir + "new.apk";

		// The old APK bytes written as the patch are not a valid patch, so the merge answers 0.
		Files.write(new File(patchPath).toPath(), oldApk);
		LuaEngine.set("patchUpdate", "patchPath", patchPath);
		LuaEngine.set("patchUpdate", "newApkPath", newApkPath);
		assertEquals(0, answer(LuaEvent::MergeNewApk, "onMergeNewApk"));

		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		// jbsdiff builds a real patch from oldApk to newApk; merging it must reproduce newApk
		// exactly.
		Diff.diff(oldApk, newApk, patch);
		Files.write(new File(patchPath).toPath(), patch.toByteArray());
		LuaEngine.set("patchUpdate", "patchPath", patchPath);
		LuaEngine.set("patchUpdate", "newApkPath", newApkPath);
		assertEquals(1, answer(LuaEvent::MergeNewApk, "onMergeNewApk"));
		assertArrayEquals(newApk, Files.readAllBytes(new File(newApkPath).toPath()));

		LuaEngine.set("patchUpdate", "newApkPath", newApkPath);
		// The digest is given in upper case and accepted, so case is ignored; changing only the
		// last digit below gives 0.
		LuaEngine.set("patchUpdate", "md5", "900150983CD24FB0D6963F7D28E17F72");
		assertEquals(1, answer(LuaEvent::VerifyMD5, "onVerifyMD5"));
		LuaEngine.set("patchUpdate", "newApkPath", newApkPath);
		LuaEngine.set("patchUpdate", "md5", "900150983cd24fb0d6963f7d28e17f73");
		assertEquals(0, answer(LuaEvent::VerifyMD5, "onVerifyMD5"));

		LuaEngine.set("patchUpdate", "newApkPath", newApkPath);
		LuaTestSupport.onLua(LuaEvent::PatchApkInstall);
		Intent install = shadowOf(game).getNextStartedActivity();
		// The install intent uses a content URI with the package-archive type, and reading that
		// URI gives back the merged bytes.
		assertEquals("content application/vnd.android.package-archive", install.getData().getScheme() + " " + install.getType());
		assertArrayEquals(newApk, game.getContentResolver().openInputStream(install.getData()).readAllBytes());
	}
}
