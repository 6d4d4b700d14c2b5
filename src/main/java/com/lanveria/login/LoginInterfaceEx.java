/*
 * Optional floating-window capability that LoginCenter toggles on every handler implementing it.
 */
package com.lanveria.login;

public interface LoginInterfaceEx
{
	public void showFlowWindow();

	public void hideFlowWindow();
}
