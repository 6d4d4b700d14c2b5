package com.lanveria.entity.common.utils;

public class UtilTool
{
    public static void showToast(String text)
    {
    }

    public static String encodeString(String algorithm, String input)
    {
        return null;
    }
}
