/*
 * Extra capability a login handler implements to receive LoginCenter's app-exit request.
 */
package com.lanveria.login;

public interface ExitAppInterface
{
	public void exitApp();
}
