/*
 * Runs the Lenovo login step. With no network it shows a toast and hides the loading indicator.
 * Otherwise it posts a "LenovoLogin" message with HANDLER_LENOVO_LOGIN through runOnLuaThread.
 */
package com.lanveria.made;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;

public class LenovoLoginTask implements Runnable {
    @Override
    public void run() {
        if (!Utility.instance.isNetworkAvailable()) {
            UtilTool.showToast(AppGame.GetString("net_no_ready"));
            Utility.instance.hideLoading();
        } else {
            AppActivity.mActivity.runOnLuaThread(new Runnable() {
                @Override
                public void run() {
                    LuaEvent.sendMessage("LenovoLogin", HandMachine.HANDLER_LENOVO_LOGIN);
                }
            });
        }
    }
}
