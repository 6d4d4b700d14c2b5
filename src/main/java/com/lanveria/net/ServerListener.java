/*
 * Callbacks a server gives its listener, each naming the Server: accepted clients, received
 * packets, close, error, finish.
 */
package com.lanveria.net;

public interface ServerListener
{
    void onAccept(Server server, Client client);

    void onClose(Server server);

    void onError(Server server);

    void onFinish(Server server);

    void onRecv(Server server, Packet pak);
}
