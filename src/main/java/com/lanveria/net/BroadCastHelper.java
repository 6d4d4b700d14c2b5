package com.lanveria.net;

public class BroadCastHelper
{
    public static void startBroadcast(int port, int castPort)
    {
    }

    public static void stopBroadcast()
    {
    }
}
