/*
 * Key strings for LoginCenter.regist and its dispatch calls. Each value is also the event name
 * LoginCenter delivers to Lua for that method's results.
 */
package com.lanveria.login;

public class LoginCenterConstants
{
	public final static String LOGIN_HUAWEI = "HuaweiLogin";
	public final static String LOGIN_91 = "P91Login";
	public final static String LOGIN_CMCC = "LoginCMCC";
	/**
	 * Key that QQLogin registers under and reports its results with.
	 */
	public final static String LOGIN_QQ = "LoginQQ";
	public final static String LOGIN_UC = "LoginUC";
	public final static String LOGIN_YY = "LoginYY";
	public final static String LOGIN_SOUGOU = "LoginSougou";
	public static final String LOGIN_CHANGBA = "LoginChangBa";
	public final static String LOGIN_QIHOO = "LoginQihoo";
	public final static String LOGIN_XIAOMI = "LoginXiaomi";
	public final static String LOGIN_OPPO = "LoginOppo";
}
