/*
 * Tells HandMachine that the "LoginQQ" event is cancelled.
 */
package com.lanveria.made;

import com.lanveria.entity.core.HandMachine;

class LoginQQCancelRunnable implements Runnable { 
	@Override
    public void run() {
        HandMachine.getHandMachine().luaCallEventCancel("LoginQQ");
    }
}
