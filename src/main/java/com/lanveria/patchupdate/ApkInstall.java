package com.lanveria.patchupdate;

public class ApkInstall
{
    public ApkInstall()
    {
    }

    public void startInstall(String newApkPath)
    {
    }
}
