package com.lanveria.entity.sysInfo;

import android.content.Context;

public class SystemInfo
{
    public SystemInfo()
    {
    }

    public void setVersion()
    {
    }

    public void updateVersion(String url)
    {
    }

    public static void getInternalUpdatePathForLua(Context context)
    {
        // Tells Lua the folder for update files, ending in "/".
        com.lanveria.made.AppActivity.dict_set_string("getInternalUpdatePathForLua", "ret",
                com.lanveria.patchupdate.PatchUpdateDir.getDir(context).getPath() + "/");
    }
}
