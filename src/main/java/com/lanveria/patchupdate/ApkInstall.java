/*
 * startInstall builds a content URI whose authority is the package name plus ".apk" and whose path
 * is the APK's file path, then opens that URI with ACTION_VIEW. Provider, registered under that
 * authority, turns the URI's path back into the file and opens it. The two halves must agree: the
 * path startInstall puts into the URI is exactly the file Provider opens.
 */
package com.lanveria.patchupdate;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.lanveria.made.AppActivity;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the new APK to the system installer, which asks the player to install it.
 */
public class ApkInstall {
	private static final String APK = "application/vnd.android.package-archive";

	public ApkInstall() {
	}

	/**
	 * The installer reads the APK through Provider and a read grant, as the game's own folders
	 * are closed to other apps.
	 */
	public void startInstall(String newApkPath) {
		Uri uri = new Uri.Builder().scheme("content").authority(AppActivity.mActivity.getPackageName() + ".apk")
				.path(newApkPath).build();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, APK);
		// NEW_TASK starts the installer in a task of its own. The read grant lets the installer
		// open this one URI through Provider.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		AppActivity.mActivity.startActivity(intent);
	}

	/**
	 * content://<package>.apk/<path> opens the file at <path>, for reading only, to the apps that
	 * startInstall grants it to.
	 */
	public static class Provider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The mode the caller asks for is ignored, so the file is always opened read-only.
			return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public String getType(Uri uri) {
			return APK;
		}

		/**
		 * Only openFile and getType serve anything; the other ContentProvider methods answer null
		 * or 0.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
