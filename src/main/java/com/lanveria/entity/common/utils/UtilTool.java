package com.lanveria.entity.common.utils;

public class UtilTool
{
    /**
     * A short toast over the current activity; called on the UI thread.
     */
    public static void showToast(String text)
    {
        android.widget.Toast.makeText(com.lanveria.made.AppActivity.mActivity, text, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static String encodeString(String algorithm, String input)
    {
        return null;
    }
}
