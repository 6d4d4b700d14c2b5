// Stand-in for the Getui push SDK, which is not available to this build.

package com.igexin.sdk;

import android.content.Context;

public class PushManager
{
    private static PushManager instance;

    public static PushManager getInstance()
    {
        if (instance == null)
            instance = new PushManager();
        return instance;
    }

    public String getClientid(Context context)
    {
        return null;
    }
}
