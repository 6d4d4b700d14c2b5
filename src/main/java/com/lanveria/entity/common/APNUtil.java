/*
 * Names the current connection as a short lower-case label for callers that want text, not a type
 * constant.
 */
package com.lanveria.entity.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanveria.made.AppActivity;

public class APNUtil
{
    /**
     * "none" with no connected network, "wifi" on Wi-Fi, else in lower case the access point's
     * name (such as "cmnet") where the network gives one, or the network type's name.
     */
    public static String getNetworkType()
    {
        ConnectivityManager cm = (ConnectivityManager) AppActivity.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
        {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
        {
            return "wifi";
        }
        String apn = info.getExtraInfo();
        // Where getExtraInfo gives null the network type's name stands in, so "MOBILE" is returned
        // as "mobile".
        return (apn != null ? apn : info.getTypeName()).toLowerCase();
    }
}
