/*
 * Told of each two-line announcement Broadcast receives, split into parts.
 */
package com.lanveria.net;

public interface ReceviceBroadListener
{
    void onRecevice(String ip, int port, String title, String msg);
}
