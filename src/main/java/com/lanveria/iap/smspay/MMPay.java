/*
 * MM pay method. init registers it with IapCenter under PAY_MM, hands the app info and a listener
 * to Purchase, and forwards app pause and resume events to MobileAgent. startPay reads the order
 * id, pay code and channel from JSON into fields and places an order. The listener's
 * onBillingFinish later reports the result through IapResponse using those same fields. init must
 * run before any startPay, and a second startPay before billing finishes overwrites the fields, so
 * the result is reported under the newer order.
 */
package com.lanveria.iap.smspay;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.iap.IapCenter;
import com.lanveria.iap.IapCenterConstants;
import com.lanveria.iap.IapMethodInterface;
import com.lanveria.iap.IapResponse;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.chinaMobile.MobileAgent;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.json.JSONObject;

/**
 * MM支付
 */
public class MMPay implements IapMethodInterface
{
    // MM 的应用 ID
    public static final String APPID = "YOUR_MM_APP_ID";
    // MM 的 Secret key
    public static final String APPKEY = "YOUR_MM_APP_KEY";
    // 单例实例
    private static MMPay instance;
    /**
     * Order id and channel of the request in progress, written by startPay and read by the
     * listener when billing finishes.
     */
    private String orderid;
    private String pmode;

    /**
     * One listener serves both Purchase.init and every order, and only onBillingFinish acts; the
     * other callbacks are empty.
     */
    private OnPurchaseListener purchageListener = new OnPurchaseListener()
    {

        @Override
        public void onAfterApply() {

        }

        @Override
        public void onAfterDownload() {
        }

        @Override
        public void onBeforeApply() {

        }

        @Override
        public void onBeforeDownload() {
        }

        @Override
        public void onBillingFinish(int code, HashMap arg1) {
            Log.d("MMPay", "billing finish, status code = " + code);
            System.out.println("打印，billing code=" + code);
            // 支付成功
            if (code == 102 || code == 104
                    || code == 1001)
            {
                IapResponse.getInstance().onPaySuccess(orderid, pmode);
            }
            else if (code == 401)
            {
                IapResponse.getInstance().onPayCancel();
            }
            else
            {
                IapResponse.getInstance().onPayFail();
            }
        }

        @Override
        public void onInitFinish(int code) {
        }

        @Override
        public void onQueryFinish(int code, HashMap arg1) {

        }

        @Override
        public void onUnsubscribeFinish(int code) {

        }
    };

    private MMPay()
    {
    }

    public static MMPay getInstance()
    {
        if (instance == null)
            instance = new MMPay();
        return instance;
    }

    public void init()
    {
        IapCenter.getInstance().registPayMethod(IapCenterConstants.PAY_MM, this);
        Purchase.getInstance().setAppInfo(APPID, APPKEY);
        Purchase.getInstance().init(AppActivity.mActivity, purchageListener);
        // 注册暂停和恢复监听
        HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_APP_PAUSE,
                new HandMachine.EventFunc() {
                    @Override
                    public void run(Object data) {
                        MobileAgent.onPause(AppActivity.mActivity);
                    }
                });
        HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_APP_RESUME,
                new HandMachine.EventFunc() {
                    @Override
                    public void run(Object data) {
                        MobileAgent.onResume(AppActivity.mActivity);
                    }
                });
    }

    @Override
    public void startPay(String payInfo) {
        Log.d("MMPay", "startPay:" + payInfo);
        String paycode = null;
        // Fields are cleared first so values from an earlier order never carry into this one when
        // parsing fails part way.
        orderid = null;
        pmode = null;
        try
        {
            // payInfo must be JSON with string fields porder, paycode and pmode. If one is
            // missing, it stays null and the request ends in onPayFail without reaching Purchase.
            JSONObject jsonResult = new JSONObject(payInfo);
            // 订单号
            orderid = jsonResult.getString("porder");
            // mm 支付代码
            paycode = jsonResult.getString("paycode");
            // 渠道
            pmode = jsonResult.getString("pmode");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (orderid == null || paycode == null || pmode == null)
        {
            IapResponse.getInstance().onPayFail();
            return;
        }
        // Quantity is fixed at 1 and the order id from the JSON is passed on; the result arrives
        // later in onBillingFinish.
        Purchase.getInstance().order(AppGame.mActivity, paycode, 1, orderid, true,
                purchageListener);
    }
}
