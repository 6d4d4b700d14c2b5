/*
 * Forwards each received broadcast packet to Lua as text by storing it under
 * onRecvBroadcast/packet and then calling NativeNet.onRecvBroadcast.
 */
package com.lanveria.made;

import com.lanveria.net.Broadcast;
import com.lanveria.net.Packet;

class LuaBroadcastListener implements Broadcast.BroadcastListener {

    @Override
    public void receive(Packet packet) {
        // The packet becomes trimmed text on the receiving thread, so the posted runnable captures
        // only this string.
        final String pak = packet.toString().trim();
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.dict_set_string("onRecvBroadcast", "packet", pak);
                AppActivity.call_lua("NativeNet.onRecvBroadcast");
            }
        });
    }

}
