package com.lanveria.entity.images;

public class DownLoadImage
{
    private final String eventKey;

    public DownLoadImage(String eventKey)
    {
        this.eventKey = eventKey;
    }

    public void doDownLoadPic(String json)
    {
    }
}
