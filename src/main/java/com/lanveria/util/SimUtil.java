package com.lanveria.util;

public class SimUtil
{
    public static String getDeviceId()
    {
        return null;
    }

    public static String getLocalMacAddress()
    {
        return null;
    }

    public static String getIMSI()
    {
        return null;
    }

    public static String getPhoneNumbers()
    {
        return null;
    }

    public static int getSimType()
    {
        return 0;
    }
}
