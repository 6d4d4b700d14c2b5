/*
 * Two static helpers: a short toast, and a hex digest of a string.
 */
package com.lanveria.entity.common.utils;

import android.widget.Toast;

import com.lanveria.made.AppActivity;

import java.math.BigInteger;
import java.security.MessageDigest;

public class UtilTool
{
    /**
     * A short toast over the current activity; called on the UI thread.
     */
    public static void showToast(String text)
    {
        Toast.makeText(AppActivity.mActivity, text, Toast.LENGTH_SHORT).show();
    }

    public static String encodeString(String algorithm, String input)
    {
        // The digest of the input's UTF-8 bytes under the named algorithm, in lower-case hex.
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(input.getBytes("UTF-8"));
            // The width is twice the digest length, so leading zero bytes stay: a 16-byte digest
            // gives the format %032x. Signum 1 makes BigInteger read the bytes as a positive
            // number; an unknown algorithm ends as a RuntimeException.
            return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
