package com.lanveria.entity;

public class GetContentFromGZ
{
    private final String url;

    public GetContentFromGZ(String url)
    {
        this.url = url;
    }

    public void execute()
    {
    }
}
