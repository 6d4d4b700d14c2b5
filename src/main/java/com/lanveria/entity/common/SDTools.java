package com.lanveria.entity.common;

import android.content.Context;

public class SDTools
{
    public static void batchSaveBmp(Context context, String path)
    {
    }
}
