package com.lanveria.patchupdate;

public class PatchUpdateDir
{
    public static void createDir()
    {
    }
}
