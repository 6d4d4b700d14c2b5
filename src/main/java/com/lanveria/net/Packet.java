/*
 * Holds one packet's text, which toString returns unchanged.
 */
package com.lanveria.net;

public class Packet
{
    private final String text;

    public Packet(String text)
    {
        this.text = text;
    }

    @Override
    public String toString()
    {
        return text;
    }
}
