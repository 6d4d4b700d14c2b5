/*
 * Provider contract that LoginCenter calls on the UI thread for login actions.
 */
package com.lanveria.login;

public interface LoginInterface
{
	public void login(String jsonData);

	public void logout();

	public void changeAccount(String jsonData);
}
