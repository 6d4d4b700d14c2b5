/*
 * Runs the Huawei login step. If the network is unavailable, it shows a toast, hides the loading
 * indicator and tells HandMachine that the "HuaweiLogin" event is cancelled. Otherwise it posts
 * the "HuaweiLogin" message with HANDLER_HUAWEI_LOGIN through runOnLuaThread.
 */
package com.lanveria.made;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;

class HuaweiLoginTask implements Runnable {
    @Override
    public void run() {
        if (!Utility.instance.isNetworkAvailable()) {
            UtilTool.showToast(AppGame.GetString("net_no_ready"));
            Utility.instance.hideLoading();
            AppActivity.mActivity.runOnLuaThread(new Runnable() {
                @Override
                public void run() {
                    HandMachine.getHandMachine().luaCallEventCancel(
                            "HuaweiLogin");
                }
            });
        } else {
            AppActivity.mActivity.runOnLuaThread(new Runnable() {
                @Override
                public void run() {
                    LuaEvent.sendMessage("HuaweiLogin", HandMachine.HANDLER_HUAWEI_LOGIN);
                }
            });
        }
    }
}
