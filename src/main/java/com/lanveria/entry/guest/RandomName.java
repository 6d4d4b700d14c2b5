/*
 * Makes a guest name from "Guest" and a number from 1000 to 9999, whatever the type, e.g.
 * "Guest4821".
 */
package com.lanveria.entry.guest;

import java.util.Random;

public class RandomName
{
    public static String randomName(int type)
    {
        return "Guest" + (1000 + new Random().nextInt(9000));
    }
}
