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
    }
}
