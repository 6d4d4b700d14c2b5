/*
 * Callbacks for one client's events, each naming the Client: accept, received packet, close,
 * error, finish.
 */
package com.lanveria.net;

public interface SocketListener
{
    void onAccept(Client client);

    void onClose(Client client);

    void onError(Client client);

    void onFinish(Client client);

    void onRecv(Client client, Packet pak);
}
