/*
 * Reports pay outcomes to Lua and the user. savePayInfo and onPayResponse copy their arguments
 * into a named dictionary and then call a Lua function, both on the Lua thread. The success, fail
 * and cancel helpers show toasts on the UI thread, and onPaySuccess goes through onPayResponse
 * with result "P" and report 0. Two lists held by the single instance record order ids, so each id
 * is passed to Lua at most once per list while the process lives.
 */
package com.lanveria.iap;

import android.widget.Toast;

import com.lanveria.entity.common.Log;
import com.lanveria.made.AppActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 小额计费响应  单例实现计费响应
 */
public class IapResponse 
{
	private static IapResponse mInstance = null;
	/** 已保存的订单号 */ 
	private final List<String> savedOrders = new ArrayList<String>();
	/** 已响应的订单号 */
	private final List<String> responsedOrders = new ArrayList<String>();
	
	/**
	 * 获取单例
	 * @return 获取此类的实例
	 */
	public static IapResponse getInstance()
	{
		if(mInstance == null)
			mInstance = new IapResponse();
		return mInstance;
	}
	
	/**
	 * java反馈支付结果给lua
	 * @param pstate 支付状态值
	 * @param order 原样返回订单号
	 * @param pmode 原样返回支付方式ID
	 */
	public void savePayInfo(int pstate,final String order, final String pmode)
	{
		Log.d("IapResponse", "savePayInfo:"+pstate+","+order+","+pmode);
		// Example: savePayInfo(1, "A", "17") posts the record, and a later call with order "A" and
		// any state only logs and returns. The list is never cleared, so each lookup scans every
		// order seen so far.
		if(savedOrders.contains(order))
		{
			Log.d("IapResponse", "此订单已经保存过，不再重复保存:"+order);
			return;
		}
		// The entries are written before call_lua inside one runnable, so they are already set
		// when the Lua function runs.
		AppActivity.mActivity.runOnLuaThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				AppActivity.dict_set_int("IAPResponseRecord", "pstate",pstate); 
				AppActivity.dict_set_string("IAPResponseRecord", "serialNumber", order);
				AppActivity.dict_set_string("IAPResponseRecord", "pmode", pmode);
				AppActivity.call_lua("NativeEvent.savaRecord");
				
				Log.d("IapResponse", "订单保存:"+order);
			}
		});
		// The id is recorded right after posting, before the runnable has run, so a repeat call
		// made at once is already skipped.
		savedOrders.add(order);
	}
	
	/**
	 * java发送给lua付费返回的信息
	 * @param pType  支付结果(P支付请求已提交)
	 * @param m_serial 	小额计费订单号
	 * @param msg 提示信息
	 * @param report 上报标志
	 * @param pmode 	支付方式
	 */
	public void onPayResponse(final String pType,
			final String m_serial, final String msg, final int report, final String pmode)
	{
		Log.d("IapResponse", "onPayResponse:"+pType+","+m_serial+","+msg+","+report+","+pmode);
		if(responsedOrders.contains(m_serial))
		{
			Log.d("IapResponse", "此订单已经通知过，不再重复通知:"+m_serial);
			return;
		}
		AppActivity.mActivity.runOnLuaThread(new Runnable()
		{
			@Override
			public void run()
			{
				AppActivity.dict_set_string("IAPResponseInfo", "result", pType);
				AppActivity.dict_set_string("IAPResponseInfo", "serialNumber", m_serial);
				AppActivity.dict_set_string("IAPResponseInfo", "msg", msg);
				AppActivity.dict_set_int("IAPResponseInfo", "report", report);
				AppActivity.dict_set_string("IAPResponseInfo", "pmode", pmode);
				AppActivity.call_lua("NativeEvent.onPayResponse");

				Log.d("IapResponse", "订单通知:"+m_serial);
			}
		});
		// Same rule as savePayInfo with its own list, so a saved order can still be notified once,
		// and the reverse.
		responsedOrders.add(m_serial);
	}
	
	/**
	 * 支付请求已经到达支付通道,在lua线程通知lua
	 */
	public void onPayRequestSend()
	{
		AppActivity.mActivity.runOnLuaThread(new Runnable()
		{
			@Override
			public void run()
			{
				AppActivity.call_lua("NativeEvent.onPayRequestSend");
			}
		});
	}
	
	/**
	 * 支付请求已经到达支付通道,但不能保证支付已成功
	 * @param m_serial 	小额计费订单号
	 * @param pmode	渠道	   
	 */
	public void onPaySuccess(final String m_serial, final String pmode)
	{
		// Because onPayResponse skips a known m_serial, a second success for the same order still
		// shows the toast but sends nothing to Lua.
		onPayResponse("P", m_serial, "支付请求已提交", 0, pmode);
		if(AppActivity.mActivity != null && !AppActivity.mActivity.isFinishing())
		{
			AppActivity.mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(AppActivity.mActivity, "支付已提交", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * 支付失败
	 * @param m_serial 小额计费订单号
	 * @param pmode 渠道
	 */
	public void onPayFail(final String m_serial, final String pmode)
	{
		// Fail and cancel only show a toast; they send nothing to Lua and record no order id.
		AppActivity.mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(AppActivity.mActivity, "购买未成功，请检查手机卡或网络，稍后再试", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * 支付失败
	 */
	public void onPayFail()
	{
		AppActivity.mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(AppActivity.mActivity, "购买未成功，请检查手机卡或网络，稍后再试", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * 支付取消
	 */
	public void onPayCancel()
	{
		AppActivity.mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(AppActivity.mActivity, "已取消订单", Toast.LENGTH_LONG).show();
			}
		});
	}
}
