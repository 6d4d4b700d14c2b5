// Stand-in for the China Mobile statistics SDK, which is not available to this build.

package com.chinaMobile;

import android.content.Context;

public class MobileAgent
{
    public static void onPause(Context context)
    {
    }

    public static void onResume(Context context)
    {
    }
}
