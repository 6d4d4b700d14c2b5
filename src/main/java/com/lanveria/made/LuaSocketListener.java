/*
 * Bridges one socket's events to Lua. Each callback posts work through runOnLuaThread that writes
 * the fixed handle, plus any payload, into the dictionary named after the event. It then calls the
 * matching NativeNet function. Lua identifies which socket an event came from only by that handle.
 */
package com.lanveria.made;

import com.lanveria.net.Packet;
import com.lanveria.net.SocketBase;

class LuaSocketListener implements SocketBase.SocketListener {
    /**
     * Set once at construction and written into every event dictionary.
     */
    private final int handle;

    LuaSocketListener(int handle) {
        this.handle = handle;
    }

    @Override
    public void onOpen() {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.dict_set_int("onClientOpen", "handle", handle);
                AppActivity.call_lua("NativeNet.onClientOpen");
            }
        });
    }

    @Override
    public void onClose() {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.dict_set_int("onClientClose", "handle", handle);
                AppActivity.call_lua("NativeNet.onClientClose");
            }
        });
    }

    @Override
    public void onSend(Packet pack) {
    }

    @Override
    public void onRecv(Packet pack) {
        // The packet is turned into trimmed text here, before the hop to the Lua thread, so the
        // runnable holds only a string.
        final String pak = pack.toString().trim();
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.dict_set_int("onClientRecv", "handle", handle);
                AppActivity.dict_set_string("onClientRecv", "packet", pak);
                AppActivity.call_lua("NativeNet.onClientRecv");
            }
        });
    }

    @Override
    public void onConnect() {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.dict_set_int("onClientConnect", "handle", handle);
                AppActivity.call_lua("NativeNet.onClientConnect");
            }
        });
    }

    @Override
    public void onError(final int error) {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.dict_set_int("onClientError", "handle", handle);
                // Both handle and error are written, so Lua learns which socket failed; the error
                // number is passed through unchanged.
                AppActivity.dict_set_int("onClientError", "error", error);
                AppActivity.call_lua("NativeNet.onClientError");
            }
        });
    }

}
