package com.lanveria.net;

public class SocketBase
{
    public static interface SocketListener
    {
        void onOpen();

        void onClose();

        void onSend(Packet pack);

        void onRecv(Packet pack);

        void onConnect();

        void onError(int error);
    }
}
