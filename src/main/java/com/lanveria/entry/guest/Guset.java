/*
 * Guest login: once init has registered its listener, the GUESTZH_LOGIN event makes login call
 * sendLoginSuccess. That method builds a guest name from the device model, packs the name with the
 * device id into JSON and raises the Lua event GuestZhLogin with the string. One shared instance
 * is made on the first instance() call and then reused. Pay, friend, Share and logout do nothing
 * and return 0.
 */
package com.lanveria.entry.guest;

import android.os.Build;

import com.lanveria.entity.common.IThirdPartySdk;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.util.SimUtil;

import java.util.TreeMap;

public class Guset implements IThirdPartySdk
{
    private static Guset mInstance = null;
    
    public static Guset instance()
    {
        if (Guset.mInstance == null)
        {
            Guset.mInstance = new Guset();
        }
        return Guset.mInstance;
    }
    
    public void init()
    {
        // The event payload is ignored, and login receives a fixed key and null data, which it
        // ignores as well.
        HandMachine.getHandMachine().addEventListener(HandMachine.GUESTZH_LOGIN, new HandMachine.EventFunc() {
            @Override
            public void run(Object data)
            {
                login("GuestZhLogin", null);
            }
        });
    }
    
    public void GuestLoginZh()
    {
    }
    
    @Override
    public int login(String key, String data)
    {
        // Login always reports success at once and returns 0; no account check happens here.
        sendLoginSuccess();
        return 0;
    }
    
    @Override
    public int pay(String key, String data)
    {
        return 0;
    }
    
    @Override
    public int friend(String key, String data)
    {
        return 0;
    }

    @Override
    public int Share(String key, String data)
    {
        return 0;
    }
    
    @Override
    public int logout(String key, String data)
    {
        return 0;
    }
    
    public void sendLoginSuccess()
    {
        System.out.println("Guest.sendLoginSuccess,thread:" + Thread.currentThread().getId());
        String model = Build.MODEL;
        String name = "Guest_";
        if (model != null)
        {
            // 游客名取设备型号的最后两个单词
            String[] names = model.split(" ");
            int namesLength = names.length;
            if (namesLength >= 3)
            {
                // Example: model "Galaxy Note 10 Plus" splits into four parts, so the name is "10
                // Plus". A two-word model such as "Pixel 7" is used whole, and a null model leaves
                // "Guest_".
                name = names[namesLength-2] + " " + names[namesLength-1];
            }
            else
            {
                name = model;
            }
        }
                
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        map.put("imei",SimUtil.getDeviceId());
        map.put("name",name);
        JsonUtil json = new JsonUtil(map);
        String gueststr = json.toString();
        HandMachine.getHandMachine().luaCallEvent("GuestZhLogin",gueststr);
    }
}
