/*
 * A shared instance whose methods each build a fresh login task and run it on the calling thread;
 * no thread is started here.
 */
package com.lanveria.login;

import com.lanveria.made.LenovoLoginTask;
import com.lanveria.made.Qihoo360LoginTask;

/**
 * Platform logins that LuaEvent starts on the UI thread. Each runs its login task there, which
 * hands the login on to the platform's plug-in by message, or tells the user there is no network.
 */
public class LoginPlateform
{
    /**
     * Made when the class loads, so there is no lazy check.
     */
    public static LoginPlateform instance = new LoginPlateform();

    public void lenovoLogin()
    {
        // run is called directly, so the task's work happens on the caller's thread.
        new LenovoLoginTask().run();
    }

    public void qihu360Login()
    {
        new Qihoo360LoginTask().run();
    }
}
