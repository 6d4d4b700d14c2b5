/*
 * A process-wide registry that maps login-method keys to handlers and routes traffic between the
 * Lua side and those handlers. Requests for login, logout, account switch, flow windows and exit
 * are posted to the UI thread and looked up by key. Unknown keys fall back to a do-nothing handler
 * after an error log, so handlers must call regist before requests for their key arrive. Results
 * go back through sendLoginSuccess, sendLoginFail and sendLoginCancel, which post a Lua event
 * named after the login-method key onto the Lua thread.
 */
package com.lanveria.login;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.made.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LoginCenter
{
	/**
	 * Keyed by login-method string. Registering an existing key replaces the earlier handler, and
	 * the posted runnables read this map on the UI thread.
	 */
	private Map<String, LoginInterface> logins = new HashMap<String, LoginInterface>();
	private static LoginCenter instance;

	/**
	 * Creates the instance lazily on the first call, with no locking around the null check.
	 */
	public static LoginCenter getInstance()
	{
		if (instance == null)
		{
			instance = new LoginCenter();
		}
		return instance;
	}

	public void regist(String loginMethod, LoginInterface inter)
	{
		logins.put(loginMethod, inter);
	}

	public void unregist(String loginMethod)
	{
		logins.remove(loginMethod);
	}

	/**
	 * Hides the loading indicator, then delivers resultJson to Lua as an event whose name is the
	 * login-method key.
	 */
	public void sendLoginSuccess(final String loginMethod,
			final String resultJson)
	{
		Utility.instance.hideLoading();// dismiss progress bar
		AppActivity.mActivity.runOnLuaThread(new Runnable()
		{
			public void run()
			{
				HandMachine.getHandMachine().luaCallEvent(loginMethod,
						resultJson);
			}
		});
	}

	/**
	 * Uses the same event name as success but with a null payload, so Lua tells the two outcomes
	 * apart only by whether the payload is null.
	 */
	public void sendLoginFail(final String loginMethod)
	{
		Utility.instance.hideLoading();// dismiss progress bar
		AppActivity.mActivity.runOnLuaThread(new Runnable()
		{
			public void run()
			{
				HandMachine.getHandMachine().luaCallEvent(loginMethod, null);
			}
		});
	}

	/**
	 * Leaves the loading indicator alone, unlike the fail path, and still sends a null payload,
	 * which Lua sees the same way as a failure.
	 */
	public void sendLoginCancel(final String loginMethod)
	{
		AppActivity.mActivity.runOnLuaThread(new Runnable()
		{
			public void run()
			{
				HandMachine.getHandMachine().luaCallEvent(loginMethod, null);
			}
		});
	}

	/**
	 * Never returns null, so the dispatch methods below can call straight through even for an
	 * unregistered key.
	 */
	private LoginInterface getLoginMethod(String loginMethod)
	{
		LoginInterface inter = logins.get(loginMethod);
		if (inter == null)
		{
			Log.e("LoginCenter", "没找到登录方式：" + loginMethod);
			inter = new LoginInterface()
			{
				public void logout()
				{
				}

				public void login(String jsonData)
				{
				}

				public void changeAccount(String jsonData)
				{
				}
			};
		}
		return inter;
	}

	/**
	 * Posts the call to the UI thread because a handler such as QQLogin starts activities and
	 * dialogs from here.
	 */
	public void login(final String loginMethod, final String jsonData)
	{
		AppActivity.mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				getLoginMethod(loginMethod).login(jsonData);
			}
		});
	}

	public void logout(final String loginMethod)
	{
		AppActivity.mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				getLoginMethod(loginMethod).logout();
			}
		});
	}

	public void changeAccount(final String loginMethod, final String jsonData)
	{
		AppActivity.mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				getLoginMethod(loginMethod).changeAccount(jsonData);
			}
		});
	}

	/**
	 * Sends the call to every registered handler that also implements LoginInterfaceEx and skips
	 * the others.
	 */
	public void showFlowWindow()
	{
		AppActivity.mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Set<String> keys = logins.keySet();
				for (String key : keys)
				{
					LoginInterface inter = logins.get(key);
					if (inter instanceof LoginInterfaceEx)
					{
						LoginInterfaceEx flowInter = (LoginInterfaceEx) inter;
						flowInter.showFlowWindow();
					}
				}
			}
		});
	}

	public void hideFlowWindow()
	{
		AppActivity.mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Set<String> keys = logins.keySet();
				for (String key : keys)
				{
					LoginInterface inter = logins.get(key);
					if (inter instanceof LoginInterfaceEx)
					{
						LoginInterfaceEx flowInter = (LoginInterfaceEx) inter;
						flowInter.hideFlowWindow();
					}
				}
			}
		});
	}

	/**
	 * Runs synchronously on the caller's thread, unlike the other dispatch methods, and returns
	 * true at the first handler implementing ExitAppInterface.
	 */
	public boolean hasExitAppDelegate()
	{
		boolean found = false;
		Set<String> keys = logins.keySet();
		for (String key : keys)
		{
			LoginInterface inter = logins.get(key);
			if (inter instanceof ExitAppInterface)
			{
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Calls exitApp on each handler that implements ExitAppInterface, not just on the first one
	 * found.
	 */
	public void exitApp()
	{
		AppActivity.mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Set<String> keys = logins.keySet();
				for (String key : keys)
				{
					LoginInterface inter = logins.get(key);
					if (inter instanceof ExitAppInterface)
					{
						ExitAppInterface exit = (ExitAppInterface) inter;
						exit.exitApp();
					}
				}
			}
		});
	}
}
