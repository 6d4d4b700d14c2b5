/*
 * A JSONObject builder whose put never throws, for callers that want the JSON text without
 * handling JSONException.
 */
package com.lanveria.entity.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class JsonUtil
{
    private final JSONObject json;

    public JsonUtil()
    {
        json = new JSONObject();
    }

    public JsonUtil(Map<String, Object> map)
    {
        json = new JSONObject(map);
    }

    public void put(String key, Object value)
    {
        try
        {
            // JSONObject.put throws for a null key or a non-finite number; such a put is dropped
            // and the object stays as it was.
            json.put(key, value);
        }
        catch (JSONException e)
        {
        }
    }

    @Override
    public String toString()
    {
        return json.toString();
    }
}
