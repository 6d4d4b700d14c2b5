package com.lanveria.entity.common;

public class APNUtil
{
    public static String getNetworkType()
    {
        return null;
    }
}
