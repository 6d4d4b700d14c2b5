/*
 * Sends the "LoginQQ" message with HANDLER_QQ_LOGIN through LuaEvent.
 */
package com.lanveria.made;

import com.lanveria.entity.core.HandMachine;

class LoginQQSendRunnable implements Runnable {
	@Override
    public void run() {
        LuaEvent.sendMessage("LoginQQ", HandMachine.HANDLER_QQ_LOGIN);
    }
}
