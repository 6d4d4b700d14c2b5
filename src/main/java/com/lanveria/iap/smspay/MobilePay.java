package com.lanveria.iap.smspay;

import com.lanveria.iap.IapCenter;
import com.lanveria.iap.IapCenterConstants;
import com.lanveria.iap.IapMethodInterface;
import com.lanveria.iap.IapResponse;
import com.lanveria.made.AppGame;
import com.lanveria.util.SmsUtil;

import org.json.JSONObject;

/**
 * 中国移动 短信 支付   
 */
public class MobilePay implements IapMethodInterface {

	private static MobilePay mInstance = null;
	/** 当前订单id */
	private String orderid;
	/** 当前订单渠道 */
	private int pmode;
	/**
	 * 构造函数，私有化
	 */
	private MobilePay(){}
	
	/**
	 * 获取小额计费实例
	 * @return 获取此计费方式实例
	 */
	public static MobilePay getInstance()
	{
		if(mInstance == null)
			mInstance = new MobilePay();
		return mInstance;
	}
	
	/**
	 * 初始化小额计费
	 */
	public void init()
	{
		IapCenter.getInstance().registPayMethod(IapCenterConstants.PAY_MOBILE, this);
	}

	@Override
	public void startPay(String json) {

		smsPay(json);
	}
	
	/**
	 * mobile的短信支付
	 * @param data  购买物品包含的信息
	 * eg:{"porder":"123344","pmode":"17","paycode":"30000758107208","fid":"30000758107208"}
	 */
	private void smsPay(String data) {

		try {
			// pmode is read with getInt, so both "17" and 17 are accepted. It is reported back as
			// a string. A parse error sends no SMS and ends in onPayFail.
			JSONObject jsonResult = new JSONObject(data);
			// 订单号
			orderid = jsonResult.getString("porder");
			// 渠道
			pmode = jsonResult.getInt("pmode");
			// 计费代码
			String fid = jsonResult.getString("fid");
			// Every MobilePay SMS goes to this fixed address, and its body is the fid from the
			// request.
			String address = "1065889920";
			sendSMS(fid, address);
		} catch (Exception e) {
			e.printStackTrace();
			IapResponse.getInstance().onPayFail();
		}
	
	}

	public void sendSMS(String msg, String address) {
		SmsUtil.sendSms(AppGame.mActivity, address, msg, new SmsUtil.SendSmsCallBack() {
			
			@Override
			public void sendSuccesfully() {
				
				// orderid is cleared after each outcome, so a repeated success callback for the
				// same send reports only once.
				if (null != orderid) {
					IapResponse.getInstance().onPaySuccess(orderid, ""+pmode);
					orderid = null;
				}
			}
			
			@Override
			public void sendFailed() {
				IapResponse.getInstance().onPayFail();
				orderid = null;
			}
			
			@Override
			public void sendCancel() {
				IapResponse.getInstance().onPayCancel();
				orderid = null;
			}
		});

		// This is sent as soon as SmsUtil.sendSms returns, whatever the outcome of the send.
		IapResponse.getInstance().onPayRequestSend();
	}
	
}
