package com.lanveria.net;

public class Server
{
    private final int port;

    public Server(int port)
    {
        this.port = port;
    }

    public void setServerListener(com.lanveria.net.ServerListener listener)
    {
    }

    public void open()
    {
    }

    public void close()
    {
    }

    public static interface ServerListener
    {
        void onOpen();

        void onClose();

        void onAccept(Client client);

        void onConnectFailed();
    }
}
