package com.lanveria.thirdpart;

public class Umen
{
    public static void event(String eventName)
    {
    }

    public static void error(String error)
    {
    }
}
