/*
 * Carries the app's version and update folder to Lua through the engine's dictionary, and opens
 * update links. setVersion needs AppGame.onCreate to have filled versionName and versionCode
 * first.
 */
package com.lanveria.entity.sysInfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.lanveria.patchupdate.PatchUpdateDir;

public class SystemInfo
{
    public SystemInfo()
    {
    }

    /**
     * Writes the app's version where Lua reads it right after Version_sync:
     * Version_sync.versionName and Version_sync.versionCode.
     */
    public void setVersion()
    {
        AppActivity.dict_set_string(HandMachine.kVersion_sync, HandMachine.kversionName, AppGame.versionName);
        AppActivity.dict_set_int(HandMachine.kVersion_sync, HandMachine.kversionCode, AppGame.versionCode);
    }

    /**
     * Opens the update's url with the system, whose browser fetches the new package from there.
     */
    public void updateVersion(String url)
    {
        // startActivity throws ActivityNotFoundException when no app can open the url.
        AppActivity.mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Static and taking a Context, so it runs where no SystemInfo is at hand; its table and key
     * are plain strings, not HandMachine constants.
     */
    public static void getInternalUpdatePathForLua(Context context)
    {
        // Tells Lua the folder for update files, ending in "/".
        AppActivity.dict_set_string("getInternalUpdatePathForLua", "ret", PatchUpdateDir.getDir(context).getPath() + "/");
    }
}
