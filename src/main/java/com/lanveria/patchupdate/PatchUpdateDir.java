/*
 * getDir only names filesDir/update without creating it; createDir makes the folder and ignores
 * mkdirs's false when it already exists.
 */
package com.lanveria.patchupdate;

import android.content.Context;

import com.lanveria.made.AppActivity;

import java.io.File;

/**
 * The folder in the app's own storage that holds the update files: the patch and the new APK.
 */
public class PatchUpdateDir {
	public static File getDir(Context context) {
		return new File(context.getFilesDir(), "update");
	}

	public static void createDir() {
		getDir(AppActivity.mActivity).mkdirs();
	}
}
