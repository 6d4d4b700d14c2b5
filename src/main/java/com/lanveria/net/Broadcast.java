package com.lanveria.net;

public class Broadcast
{
    public static void startRecv(int port, ReceviceBroadListener listener)
    {
    }

    public static void stopRecv()
    {
    }

    public static interface BroadcastListener
    {
        void receive(Packet packet);
    }
}
