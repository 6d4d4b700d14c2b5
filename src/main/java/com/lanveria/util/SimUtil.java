/*
 * Every getter asks for the system service anew and returns whatever Android gives. getDeviceId,
 * getIMSI and getPhoneNumbers catch only SecurityException; getLocalMacAddress and getSimType
 * catch nothing.
 */
package com.lanveria.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanveria.made.AppActivity;

/**
 * Device and SIM details from Android's telephony and Wi-Fi services. Where Android keeps a detail
 * from the app (no phone permission, or Android 10 and later for the IMEI and IMSI), the answer is
 * null, except the device id, which is then the device's ANDROID_ID.
 */
public class SimUtil
{
    /**
     * Looked up on each call from the current AppActivity.mActivity; nothing is cached.
     */
    private static TelephonyManager phone()
    {
        return (TelephonyManager) AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getDeviceId()
    {
        try
        {
            return phone().getDeviceId();
        }
        catch (SecurityException e)
        {
            // ANDROID_ID is read only when getDeviceId throws SecurityException; a null id from
            // the manager is returned as it is.
            return Settings.Secure.getString(AppActivity.mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    public static String getLocalMacAddress()
    {
        WifiManager wifi = (WifiManager) AppActivity.mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Goes through the application context's WifiManager; whatever address Android reports is
        // returned unchanged.
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static String getIMSI()
    {
        try
        {
            return phone().getSubscriberId();
        }
        catch (SecurityException e)
        {
            return null;
        }
    }

    public static String getPhoneNumbers()
    {
        try
        {
            return phone().getLine1Number();
        }
        catch (SecurityException e)
        {
            return null;
        }
    }

    /**
     * The SIM's operator, from its MCC and MNC: 1 China Mobile, 2 China Unicom, 3 China Telecom,
     * 0 no SIM or another operator.
     */
    public static int getSimType()
    {
        // getSimOperator gives MCC plus MNC, so "46001" lands on 2. String.valueOf turns a null
        // operator into "null", which falls to default and 0; switching on a null String itself
        // would throw NullPointerException.
        switch (String.valueOf(phone().getSimOperator()))
        {
        case "46000": case "46002": case "46004": case "46007": case "46008":
            return 1;
        case "46001": case "46006": case "46009":
            return 2;
        case "46003": case "46005": case "46011":
            return 3;
        default:
            return 0;
        }
    }
}
