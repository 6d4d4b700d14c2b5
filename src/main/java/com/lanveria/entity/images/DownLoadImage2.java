package com.lanveria.entity.images;

public class DownLoadImage2
{
    private static DownLoadImage2 instance;

    public static DownLoadImage2 getInstance()
    {
        if (instance == null)
            instance = new DownLoadImage2();
        return instance;
    }

    public void addData(String json)
    {
    }
}
