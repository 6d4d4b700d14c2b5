package com.lanveria.util;

public class MD5Util
{
    public static void startVerify()
    {
    }
}
