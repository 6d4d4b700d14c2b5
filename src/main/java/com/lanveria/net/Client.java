package com.lanveria.net;

public class Client
{
    private final String ip;
    private final int port;

    public Client(String ip, int port)
    {
        this.ip = ip;
        this.port = port;
    }

    public void open()
    {
    }

    public void close()
    {
    }

    public void send(Packet packet)
    {
    }

    public void setSocketListener(SocketListener listener)
    {
    }

    public static void callAppPlugin(String name, Object... args)
    {
    }
}
