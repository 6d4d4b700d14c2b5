package com.lanveria.made;

/**
 * Sends the "LoginQQ" message with 150 as its value.
 */
class LoginQQSendRunnable implements Runnable {
	@Override
    public void run() {
        LuaEvent.sendMessage("LoginQQ", 150);
    }
}
