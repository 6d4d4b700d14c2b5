package com.lanveria.iap;

/**
 * 计费请求接口  
 */
public interface IapMethodInterface 
{
	/**
	 * 计费请求开始
	 * @param json
	 */
	public void startPay(String json);
}
