package com.lanveria.entity.common;

import android.os.Bundle;

public class ShareUtil
{
    public static void creatShareBmp(String eventName, Bundle data, int x, int y, int w, int h)
    {
    }
}
