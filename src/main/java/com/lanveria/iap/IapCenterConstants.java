/*
 * Names the pay methods used as keys in IapCenter. An implementation registers under one of these
 * strings, as MMPay does under PAY_MM and MobilePay under PAY_MOBILE. A request reaches it only
 * when the method name passed to IapCenter.pay equals that string exactly.
 */
package com.lanveria.iap;

/**
 * 小额计费常量
 */
public class IapCenterConstants {

	/**
	 * These are compile-time constants, so Java copies their values into the classes that use
	 * them. After changing a value, recompile those classes and keep the name passed to
	 * IapCenter.pay in step.
	 */
	public static final String PAY_EGAME = "egamePay";
	public static final String PAY_MO9 = "mo9Pay";
	/** 手机运营商计费luoma */
	public static final String PAY_LUOMA = "luomaPay";
	public static final String PAY_HUAJIAN = "huajianPay";
	public static final String PAY_UNION = "unionPay";
	public static final String PAY_ZHANGCAI_MM = "zhangcaiMMPay";
	/** 手机运营商移动支付 */
	public static final String PAY_CMCC = "cmccPay";
	/** 手机运营商联通沃付宝 */
	public static final String PAY_WO = "woPay";
	public static final String PAY_MOBILE = "mobilePay";
	public static final String PAY_MMSMS = "mmSmsPay";
	public static final String PAY_MM = "mmPay";
	public static final String PAY_91 = "p91Pay";
	public static final String PAY_ALIX_SIMPLE_STANDARD = "alixSimpleStandardPay";
	public static final String PAY_ALISIMPLE = "alisimplePay";
	public static final String PAY_QIHOO = "qihooPay";
	public static final String PAY_UC = "ucPay";
	//联通话费支付
	public static final String PAY_LTLUOMA = "liantongluomaPay";
	/**
	 * Differs from PAY_LTLUOMA only by the trailing 2, so the two register as separate methods.
	 */
	public static final String PAY_LTLUOMA2 = "liantongluomaPay2";
	public static final String PAY_LEYOU = "leyouPay";
	//电信话费支付
	public static final String PAY_TELECOM = "telecomPay";
	public static final String PAY_TELELTLUOMA = "teleluomaPay";
	public static final String PAY_BAIDU91 = "baidu91Pay";
	//huawei
	public static final String PAY_HUAWEI = "huaweiPay";
	//fmm
	public static final String PAY_FMM = "fmmPay";
	//xiaomi
	public static final String PAY_XIAOMI = "xiaomiPay";
	//sougou
	public static final String PAY_SOUGOU = "sougouPay";
	public static final String PAY_LENOVO = "lenovoPay";
    public static final String PAY_OPPO = "oppoPay";
	public static final String PAY_YY = "yyPay";
}
