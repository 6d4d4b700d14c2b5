/*
 * Bridges a server's lifecycle to Lua, tagging each event with the handle given at construction so
 * Lua can tell servers apart. For an accepted client, it takes a new number from the shared
 * counter LuaEvent.mClientHandle. It then stores the client in LuaEvent.mClientMap and gives it
 * its own listener. Only after that does it report the server handle and the client handle to Lua.
 */
package com.lanveria.made;

import com.lanveria.net.Client;
import com.lanveria.net.Server;

class LuaServerListener implements Server.ServerListener {
    private final int handle;

    LuaServerListener(int handle) {
        this.handle = handle;
    }

    @Override
    public void onOpen() {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.dict_set_int("onServerOpen", "handle", handle);
                AppActivity.call_lua("NativeNet.onServerOpen");
            }
        });
    }

    @Override
    public void onClose() {
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.dict_set_int("onServerClose", "handle", handle);
                AppActivity.call_lua("NativeNet.onServerClose");
            }
        });
    }

    @Override
    public void onAccept(Client client) {
        // The counter is incremented before it is read, so a client gets one above the previous
        // value; for example, if it held 4, this client gets 5.
        LuaEvent.mClientHandle++;
        final int client_handle = LuaEvent.mClientHandle;
        LuaEvent.mClientMap.put(client_handle, client);
        LuaEvent.SetClientListener(client, client_handle);
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.dict_set_int("onServerAccept", "handle", handle);
                AppActivity.dict_set_int("onServerAccept", "client", client_handle);
                AppActivity.call_lua("NativeNet.onServerAccept");
            }
        });
    }

    @Override
    public void onConnectFailed() {

    }

}
