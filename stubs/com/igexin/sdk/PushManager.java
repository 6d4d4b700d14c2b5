// Stand-in for the Getui push SDK, which is not available to this build: it has no client id
// until one is given to it, as the push service would on registering the device.
package com.igexin.sdk;

import android.content.Context;

public class PushManager
{
    private static PushManager instance;
    private String clientid;

    public static PushManager getInstance()
    {
        if (instance == null)
            instance = new PushManager();
        return instance;
    }

    public String getClientid(Context context)
    {
        return clientid;
    }

    public void setClientid(String clientid)
    {
        this.clientid = clientid;
    }
}
