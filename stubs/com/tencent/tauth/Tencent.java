// Stand-in for the Tencent Open SDK (QQ Connect), which is not available to this build.

package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent
{
    public static Tencent createInstance(String appId, Context context)
    {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener)
    {
        return 0;
    }

    public void requestAsync(String graphPath, Bundle params, String httpMethod, IRequestListener listener, Object state)
    {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public void logout(Context context)
    {
    }
}
