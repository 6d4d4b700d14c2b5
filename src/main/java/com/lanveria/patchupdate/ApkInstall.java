package com.lanveria.patchupdate;

import android.content.Intent;
import android.net.Uri;

import com.lanveria.made.AppActivity;

import java.io.File;

/**
 * Hands the new APK to the system installer, which asks the player to install it.
 */
public class ApkInstall {
	public ApkInstall() {
	}

	public void startInstall(String newApkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(newApkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppActivity.mActivity.startActivity(intent);
	}
}
