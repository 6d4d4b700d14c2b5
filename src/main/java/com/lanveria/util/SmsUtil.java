/*
 * sendSms registers a one-shot receiver for a fresh action, wraps that action in the sent
 * PendingIntent and sends the message. Android fires the PendingIntent with the send's result
 * code. The receiver maps that code onto one callback method and unregisters itself.
 */
package com.lanveria.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

/**
 * Sends a text message through Android's SmsManager. The outcome comes back once, on the UI
 * thread, through the message's sent PendingIntent: sent, declined by the user at Android's
 * premium-number prompt (cancel), or any other failure.
 */
public class SmsUtil
{
    /**
     * Counts sends for as long as the class is loaded; the third send, for example, uses the
     * action <package>.SMS_SENT.3.
     */
    private static int sends = 0;

    public static void sendSms(Context context, String address, String msg, final SendSmsCallBack callback)
    {
        // Registering on the application context keeps the receiver valid after the calling
        // Activity is gone.
        final Context app = context.getApplicationContext();
        // Each send has its own action, so that a result reaches only its own callback.
        String action = app.getPackageName() + ".SMS_SENT." + (++sends);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent)
            {
                // Unregistering before anything else means the receiver handles one result only.
                app.unregisterReceiver(this);
                // This is the result code the PendingIntent was fired with.
                int code = getResultCode();
                if (code == Activity.RESULT_OK)
                {
                    callback.sendSuccesfully();
                }
                else if (code == SmsManager.RESULT_ERROR_SHORT_CODE_NOT_ALLOWED
                        || code == SmsManager.RESULT_ERROR_SHORT_CODE_NEVER_ALLOWED)
                {
                    callback.sendCancel();
                }
                else
                {
                    callback.sendFailed();
                }
            }
        };
        IntentFilter filter = new IntentFilter(action);
        // RECEIVER_NOT_EXPORTED exists from API 33; with it, other apps cannot reach the receiver.
        if (Build.VERSION.SDK_INT >= 33)
        {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            app.registerReceiver(receiver, filter);
        }
        // Every PendingIntent uses request code 0, but their actions differ, so one never replaces
        // another. setPackage keeps the broadcast inside this app. FLAG_IMMUTABLE is required when
        // targeting API 31 and later.
        PendingIntent sent = PendingIntent.getBroadcast(app, 0,
                new Intent(action).setPackage(app.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        // No delivery intent is passed, so only the sent result is ever reported.
        SmsManager.getDefault().sendTextMessage(address, null, msg, sent, null);
    }

    public static interface SendSmsCallBack
    {
        void sendSuccesfully();

        void sendFailed();

        void sendCancel();
    }
}
