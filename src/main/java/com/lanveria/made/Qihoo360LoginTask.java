/*
 * Runs the 360 login step. If the network is unavailable, it shows a toast and hides the loading
 * indicator. Otherwise it posts a "Qihoo360login" message with HANDLER_360_LOGIN through
 * runOnLuaThread.
 */
package com.lanveria.made;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;

public class Qihoo360LoginTask implements Runnable {
    @Override
    public void run() {
        // 网络是否可用

        if (!Utility.instance.isNetworkAvailable()) {
            UtilTool.showToast(AppGame.GetString("net_no_ready"));
            Utility.instance.hideLoading();
        } else {
            AppActivity.mActivity.runOnLuaThread(new Runnable() {
                @Override
                public void run() {
                    LuaEvent.sendMessage("Qihoo360login", HandMachine.HANDLER_360_LOGIN);
                }
            });
        }
    }
}
