package com.lanveria.util;

import android.content.Context;

public class SmsUtil
{
    public static void sendSms(Context context, String address, String msg, SendSmsCallBack callback)
    {
    }

    public static interface SendSmsCallBack
    {
        void sendSuccesfully();

        void sendFailed();

        void sendCancel();
    }
}
