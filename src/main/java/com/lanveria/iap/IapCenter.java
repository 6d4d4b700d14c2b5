/*
 * Routes a pay request by method name. Implementations register themselves under a key, and pay
 * looks that key up and hands the JSON to the matching startPay. The single instance and its map
 * are shared by every caller.
 */
package com.lanveria.iap;

import com.lanveria.entity.common.Log;
import com.lanveria.made.AppActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 内购中心  
 */
public class IapCenter
{
    private static final String TAG = "IapCenter";
    private static IapCenter instance;
    // 保存所有的付费方式方法
    private Map<String, IapMethodInterface> payMethods = new HashMap<String, IapMethodInterface>();

    /**
     * @return 此类的静态实例
     */
    public static IapCenter getInstance()
    {
        if (instance == null)
            instance = new IapCenter();
        return instance;
    }

    /**
     * 计费请求
     * @param payMethond 计费方式
     * @param payInfo 小额计费json序列化的字符串
     */
    public void pay(String payMethond, final String payInfo)
    {
        final IapMethodInterface method = payMethods.get(payMethond);
        if (method == null)
        {
            // An unknown method only logs, so nothing is sent back to Lua or shown to the user.
            Log.e(TAG, "不支持 " + payMethond + " 支付方式");
        }
        else
        {
            // startPay always runs on the UI thread.
            AppActivity.mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    method.startPay(payInfo);
                }
            });
        }
    }

    /**
     * 注册一种计费方式
     * @param payMethod 计费方式
     * @param payInterface 计费方式实现对象
     */
    public void registPayMethod(String payMethod, IapMethodInterface payInterface)
    {
        // Registering the same key again replaces the earlier implementation, and unregistering a
        // key that was never added does nothing.
        payMethods.put(payMethod, payInterface);
    }

    /**
     * 去注册一种计费方式
     * @param payMethod 计费方式
     */
    public void unregistPayMethod(String payMethod)
    {
        payMethods.remove(payMethod);
    }
}
