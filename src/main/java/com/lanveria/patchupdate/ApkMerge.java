package com.lanveria.patchupdate;

public class ApkMerge
{
    public ApkMerge()
    {
    }

    public void Execute()
    {
    }
}
