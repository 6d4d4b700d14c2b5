package com.lanveria.download;

public class DownloadTask
{
    public void pause()
    {
    }
}
