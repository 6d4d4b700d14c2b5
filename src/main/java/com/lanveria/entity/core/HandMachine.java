/*
 * Routes messages from the game side to Java handlers through one shared instance. Integer codes
 * are either handled directly by a switch (keys, volume, version, image download, config fetch) or
 * passed to listeners registered for that code. String events go to listeners registered for that
 * name. A HANDMACHINE_STRING message carries a Bundle whose "event" entry selects the string
 * listeners. Results go back by writing status and result values into AppActivity's dictionary
 * under the caller's id and then calling the Lua entry kLuacallEvent; listeners must already be
 * registered when a message arrives, since nothing is queued.
 */
package com.lanveria.entity.core;

import android.os.Bundle;

import com.lanveria.entity.GetContentFromGZ;
import com.lanveria.entity.common.Log;
import com.lanveria.entity.images.DownLoadImage;
import com.lanveria.entity.images.DownLoadImage2;
import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.made.AppActivity;
import com.lanveria.made.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class HandMachine {
	
	public final static int HANDMACHINE						 = 100;//代表整型
	/**
	 * handle(int) treats this code specially: data must be a Bundle whose "event" string picks the
	 * name-keyed listeners, and any other data is dropped.
	 */
	public final static int HANDMACHINE_STRING               = 101;//代表字符型
	
	//sina
	public final static int HANDLER_SINA_LOGIN                   = 120;//sina登陆
	public final static int HANDLER_SINA_LOGOUT                  = 121;//sina登出
	public final static int HANDLER_SINA_RELOGIN                 = 122;//sina更换账号重新登陆
	public final static int HANDLER_SINA_LOGINWEB                = 123;//新浪微博
	//renren
	public static final int HANDLER_RENRNE_LOGIN				 = 131;//人人登陆
	public static final int HANDLER_RENRNE_LOGOUT				 = 132;//人人登出
	//wx
	public static final int HANDLER_WX_SHARE					 = 142;//微信分享
	public static final int HANDLER_WX_AVAILABLE				 = 143;//检测微信是否可用
	//wo
	public static final int HANDLER_WO_PAY						 = 144;//wo支付
	//wx pay
	public static final int HANDLER_WX_PAY						 = 145;//微信支付
	//qq connect
	public static final int HANDLER_QQ_LOGIN					 = 150;//qq登陆
	public static final int HANDLER_QQ_LOGOUT					 = 151;//qq登出
	//numdun
	public static final int GUESTZH_LOGIN						 = 160;//数盾登陆
	//91
	public static final int HANDLER_91_CHECKUPDATE               = 240; //91 检查更新
	public static final int HANDLER_91_CHANGE                    = 241; //91 切换账号
	
	//360
    public final static int HANDLER_360_LOGIN                    = 233;//360登陆
    public final static int HANDLER_360_LOGOUT                   = 234;//360登出
    public final static int HANDLER_360_CHANGE                   = 235;//360切换账号
	//huawei
	public final static int HANDLER_HUAWEI_LOGIN     = 230;//华为登陆
	public final static int HANDLER_HUAWEI_PAY       = 231;//华为支付
	
	public final static int HANDLER_QIHU360_PAY       = 232;//360支付
	// lenovo login
	public static final int HANDLER_LENOVO_LOGIN                 = 236;//lenovo登陆
	
	
	
	//activity
	public final static int HANDLER_APP_PAUSE              =1001;
	public final static int HANDLER_APP_RESUME             =1002;
	public final static int HANDLER_APP_ACTIVITYRESULT     =1003;
	public final static int HANDLER_APP_DESTROY            =1004;
	public final static int HANDLER_APP_TELECOMPAYRESULT   =1008;
	public final static int HANDLER_APP_STOP               =10011;

	
	public final static int HANDLER_EXIT_APP               = 1005;//用户点击了返回按钮
	public final static int HANDLER_ONRESUME_APP           = 1006;//当lua客户端初始化完成后。此事件保证lua消息死循环只跑一次
	public final static int HANDLER_ONLOGINSUCCESS         = 1007;//loading完成，登陆成功
	
	public final static int HANDLER_SHOWSTOPPAGE           = 2006;//lua界面stop时调用，根据需要自行添加处理
	public final static int HANDLER_SHOWPAUSEPAGE          = 2007;//lua界面pause时调用，根据需要自行添加处理
	public final static int HANDLER_IS_CMCC_MUSIC_ENABLE   = 2010;//是否再次弹出mm购买界面

	//mm pay
	public final static int HANDLER_MM_PAY                   = 194;//mm支付
	//linketong pay
	public final static int HANDLER_LIANTONG_LUOMA_PAY                   = 216;//联通点卡纯码支付
	//mm sms pay
	public final static int HANDLER_MMSMS_PAY                   = 213;//mm短代支付
	//电信短代手机网游支付必须常量 
	public final static int HANDLER_PHONE_QQ_PAY				= 215;
	//电信纯码点卡必须常量
	public final static int HANDLER_TELE_LUOMA_PAY				= 214;
	//电信短代支付必须常量
	public static final int HANDLER_FMM_PAY                  	= 195;//fmm支付
	public static final int HANDLER_EGAME_SMS_PAY				= 217;//电信支付
	//point card pay
	public final static int HANDLER_TELECOM_PAY              = 193;//电信点卡支付
	public final static int HANDLER_LUOMA_PAY                = 196;//电信纯码支付
	//ten pay
 	public static final int HANDLER_TEN_PAY                  = 187;//腾讯相关支付，微米、微币
	//mo9
	public static final int HANDLER_MO9_PAY                  = 188;//亿付
	//yijie mobile pay
	public static final int HANDLER_MOBILE_PAY               = 190;//益杰移动mm
	//huajian mobile pay
	public static final int HANDLER_HUAJIAN_PAY              = 191;//华坚移动mm
	// union pay
	public static final int HANDLER_UNION_PAY                = 185;//银联支付
	//alipay back
	public static final int HANDLER_ALI_PAY_SIMPLE_BACK         = 197;//支付宝支付 返回
	//alix
	public static final int HANDLER_ALIX_PAY_SMART              = 182;//支付宝支付 智能
	public static final int HANDLER_ALIX_PAY                    = 181;//支付宝支付 高级
	public static final int HANDLER_ALIX_PAY_SIMPLE             = 180;//支付宝支付 简单
	public static final int HANDLER_ALIX_PAY_SIMPLE_STANDARD    = 179;//支付宝支付 标准
    //notification
	public static final int HANDLER_START_NOTIFICATION          = 200;//开始推送
	public static final int HANDLER_CANCEL_NOTIFICATION         = 201;//取消推送
	//notification of exit app
	public static final int HANDLER_START_NOTIFICATION_EXITAPP  = 202;//推送：请加入改进的行列
	public static final int HANDLER_CANCEL_NOTIFICATION_EXITAPP = 203;//取消 开始推送
	// phone num login
	public static final int HANDLER_PHONENUM_LOGIN               = 206;//手机号码登陆
	public static final int HANDLER_PHONENUM_LOGOUT              = 207;//手机号码登出

	//获取配置信息
	public final static String GETGZ                        =  "GetContentFromGZURL";
 	public final static String GETGZ_RESPONSE          		 =  "GetContentFromGZURLResponse";
 	
	//samsung pay
	public final static String IAPResponseInfo     					= "IAPResponseInfo";
	public final static String IAPResponseRecord  						= "IAPResponseRecord";
	//weixin
	public final static String WXAVAILABLE                  = "isWxAvailable"; 
	public final static String WXFEED                       = "SendFeedWx";
	//sina weibo
	public final static String kSinaLogin                    = "SinaLogin";
	public final static String kSinaLogout                   = "SinaLogout";
	public final static String kSinaShare                    = "SinaShare";
	//renren
	public final static String kRenRenLogin                  = "RenRenLogin";
	public final static String kRenRenLogout                 = "RenRenLogout";
	public final static String kRenRenShare                  = "RenRenShare";
	//qq
	public final static String kQQConnectLogin                  = "LoginQQ";
	public final static String kQQConnectLogout                 = "LooutQQ";
	public final static String kQQConnectShare                  = "ShareQQ";
	//facebook
	public final static String kFBLogin                  = "FBLogin";
	public final static String kFBLogout                 = "FBLogout";
	public final static String kFBShare                  = "FBShare";
	//Phone num
	public final static String kPhoneNumLogin                  = "PhoneNumLogin";
	public final static String kPhoneNumLogout                 = "PhoneNumLogout";
	//guest
	public final static String kGuestZhLogin                  = "GuestZhLogin";
	public final static String kGuestZwLogin                 = "GuestZwLogin";
	public final static String K360Login                     = "Qihoo360login";
	public final static String K360Logout                    = "Qihoo360logout";
	public final static String K360SwitchAcc                 = "Qihoo360switch";
	
	//Phone key
	public final static String KBackKey                        = "BackKey";
	public final static String KHomeKey                        = "HomeKey";
	public final static String KExit                           = "Exit";
	
	
	/**
	 * HOME_KEY, BACK_KEY and HANDLER_EXIT each have a case in handle(int) that calls KeyDispose,
	 * so listeners added for these codes are never called.
	 */
	public final static int HOME_KEY                           = 411;
	public final static int BACK_KEY                           = 4  ;
	public final static int HANDLER_EXIT                       = 412;

	//lua call java
	public final static String kcheckout                        ="checkoutInfo";			//java记录lua checkout 参数的key
	public final static String ksaveCheckOut                    ="MarketDBManage.saveCheckOutOrder";			//java调用lua保存lua checkout 参数
	public final static String kCallResult                      = "CallResult";			//java记录lua 参数返回状态的key
	public final static String kIapPayInfo                      = "IAPPayInfo";
	
	//zxing
	public final static String kOpenZxingView                  = "kOpenZxingView";
	public final static String kCloseZxingView                 = "kCloseZxingView";
	
	public static final int HANDLER_DOWNLOAD_IMAGE             = 811;
	public final static String kDownLoadImage                  = "DownloadImage";
	public final static String kDownLoadImage2                 = "DownloadImage2";
	public final static String kLuacallEvent                   = "event_call";		//java记录lua返回的meid值
	public final static String kcallEvent                      = "LuaEventCall";	//java记录lua返回meid的key
	/**
	 * luaCallEvent stores a result string under the caller's id plus kResultPostfix; for example,
	 * id "m1" gives the key "m1_result".
	 */
	public final static String kparmPostfix                    = "_parm";
	public final static String kResultPostfix                  = "_result";
	
	public final static int    SETMUSIC                        = 610;
	public final static int    SETSOUND                        = 611;
	public final static String ksetBgMusic                     = "setBgMusic";
	public final static String ksetBgSound                     = "setBgSound";
	/**
	 * The SETMUSIC and SETSOUND cases read the dictionaries ksetBgMusic and ksetBgSound under
	 * these __sync keys.
	 */
	public final static String kbgMusic__sync                  = "bgMusic__sync";
	public final static String kbgSound__sync                  = "bgSound__sync";
	
	public final static int    VERSION                         = 510;
	public final static String kVersion_sync                   = "Version_sync";
	public final static int    HANDLER_DOWNLOAD_IMAGE2            = 814;
	public final static int    HANDLER_GETGZ          		     = 813;
	public final static int    HANDLER_UPLOAD_IMAGE             = 812;
	public final static int    HANDLER_SAVE_IMAGE              = 810;
	//更新参数
	public final static int    UPDATEVERSION                   = 511;
	public final static String kversionName                    = "versionName";
	public final static String kupdateVersion                  = "updateVersion";
	public final static String kversionCode                    = "versionCode";
	
	public final static String kImageName                      = "ImageName";//提供给lua的key
	public final static String kImageUrl                      = "ImageUrl";//提供给lua的key
	public final static String kSaveImageName                      = "SaveImageName";//图片保持，提供给lua的key
	
	public final static String kUploadImage                      = "UploadImage";


	
	/**
	 * Created on the first getHandMachine call; because the constructor is package-private, code
	 * in other packages shares this one instance.
	 */
	private static HandMachine handMachine = null;
	//事件结构
	public interface EventFunc
	{
	    public void run(Object data);	
	}
	//hash
	private HashMap<Integer, ArrayList<EventFunc>> mEventMap = new HashMap<Integer, ArrayList<EventFunc>>();
	/**
	 * Name-keyed listeners, reached through handle(String), including Bundle messages tagged
	 * HANDMACHINE_STRING.
	 */
	private HashMap<String, ArrayList<EventFunc>> mStringEventMap = new HashMap<String, ArrayList<EventFunc>>();
	
	/**
	 * Returns the same instance on every call after the first.
	 */
	public static HandMachine getHandMachine(){
		if(handMachine == null)
			handMachine = new HandMachine();
		return handMachine;
	}
	
	HandMachine() {
		
	}
	
	/**
	 * Every code is logged. A code with its own case is handled here and never reaches listeners
	 * registered for it; every other code is forwarded to handleEvent.
	 */
	public void handle(int msg,Object data){
		Log.d("HandMachine","handle:"+msg);
		switch(msg){
		case HANDMACHINE_STRING:
		{
			// Data that is not a Bundle is ignored. A Bundle with no "event" entry passes a null
			// name, which matches a listener only if one was registered under null.
			if (data instanceof Bundle) {
		
			Bundle bdata = (Bundle)data;
			String eventName = bdata.getString("event");
			handle(eventName, data);
			}
		}
		break;
		case HOME_KEY:
		{
			new KeyDispose().home(KHomeKey, "");
		}
		break;
		case BACK_KEY:
		{
			new KeyDispose().back(KBackKey, "");
		}
		break;
		case HANDLER_EXIT:{
			
			new KeyDispose().exit(KExit, "");
		}
		break;
		case VERSION:{
			new SystemInfo().setVersion();
		}
		break;
		case UPDATEVERSION:{
			// The update address is read from the kupdateVersion dictionary under the key
			// "updateUrl", which the other side must have written first.
			String url=AppActivity.dict_get_string(kupdateVersion,"updateUrl" );
			new SystemInfo().updateVersion(url);
		}
		break;
		case SETMUSIC:{
			// Volume falls back to 0.5 when the stored text is not a number; for example, "0.8"
			// gives 0.8 and "loud" gives 0.5.
			float value=0.5f;
			try{
				value=Float.valueOf(AppActivity.dict_get_string(ksetBgMusic, kbgMusic__sync));
			}catch(NumberFormatException ex)	{
				Log.i("", ex.toString());
			}
			AppActivity.setBackgroundMusicVolume(value);
		}
		break;
		case SETSOUND:{
			float value=0.5f;
			try{
				value=Float.valueOf(AppActivity.dict_get_string(ksetBgSound, kbgSound__sync));
			}catch(NumberFormatException ex){
				Log.i("", ex.toString());
			}
			AppActivity.setEffectsVolume(value);
		}
		break;
		case HANDLER_DOWNLOAD_IMAGE:{
			DownLoadImage downLoadImage=new DownLoadImage(kDownLoadImage);
			// data must be a String here; any other type throws ClassCastException.
			downLoadImage.doDownLoadPic((String)data);
		}
		break;
		// The upload code is accepted and does nothing, and it does not reach listeners either.
		case HANDLER_UPLOAD_IMAGE:
		break;
		case HANDLER_DOWNLOAD_IMAGE2:{
			// Unlike the first download path, this one reuses a single DownLoadImage2 instance and
			// hands the request to it with addData.
			DownLoadImage2 down=DownLoadImage2.getInstance();
			down.addData((String)data);
		}
		break;
		case HANDLER_GETGZ:
		{
			// A new GetContentFromGZ is built for each request from the String data and started
			// with execute().
			GetContentFromGZ contentFromGZ=new GetContentFromGZ((String)data);
			contentFromGZ.execute();
			
		}
		break;
		// Any code without a case, including HANDMACHINE and the login and pay codes, goes to
		// listeners registered with addEventListener(Integer, ...).
		default:handleEvent(msg, data);
		}
	}
	
	/**
	 * Runs each listener registered under msg in registration order, passing the same data to
	 * each; an unknown name does nothing. A listener must not add or remove listeners for that
	 * name while it runs, because the for-each loop over an ArrayList would throw
	 * ConcurrentModificationException.
	 */
	public void handle(String msg,Object data){
		ArrayList<EventFunc> tmp = mStringEventMap.get(msg);
		if(tmp != null)
		{
			for(EventFunc item : tmp)
			{
				item.run(data);
			}
		}
	}
	
	/**
	 * msg is boxed to Integer to match the map keys; the same rule about changing listeners during
	 * the loop applies.
	 */
	public void handleEvent(int msg,Object data){
		ArrayList<EventFunc> tmp = mEventMap.get(msg);
		if(tmp != null)
		{
			for(EventFunc item : tmp)
			{
				item.run(data);
			}
		}
	}
	
	/**
	 * Reports a finished call. It stores meid under kcallEvent so the Lua side knows which call
	 * ended. A non-null result sets kCallResult to 0 and saves the result under meid plus
	 * kResultPostfix; a null result sets status 1. For meid "m1" and result "ok", dictionary "m1"
	 * gets CallResult 0 and m1_result "ok". The loading view is hidden before Lua is called.
	 */
	public void luaCallEvent(String meid,String result){
		Log.i("LANVERIA","luaCallEvent key = " + meid + " result = " + result);
		AppActivity.dict_set_string(kcallEvent, kcallEvent, meid);
		if (result !=null) {
			AppActivity.dict_set_int(meid, kCallResult, 0);
			AppActivity.dict_set_string(meid, meid+kResultPostfix, result);
		}else{
			AppActivity.dict_set_int(meid, kCallResult, 1);
		}
		//隐藏加载框
		Utility.instance.hideLoading();
		AppActivity.call_lua(kLuacallEvent);//调用lua指定类型
	}
	/**
	 * Behaves like luaCallEvent with a null result: status 1 is set and the result argument is not
	 * stored.
	 */
	public void luaCallEventFail(String meid,String result){
	
		Utility.instance.hideLoading();
		AppActivity.dict_set_string(kcallEvent, kcallEvent, meid);
		AppActivity.dict_set_int(meid, kCallResult, 1);
	
		AppActivity.call_lua(kLuacallEvent);//调用lua指定类型
	}
	
	/**
	 * Status -1 marks a cancel, so Lua sees three outcomes in all: 0 for success, 1 for failure
	 * and -1 for cancel.
	 */
	public void luaCallEventCancel(String meid) {
		Utility.instance.hideLoading();
		AppActivity.dict_set_string(kcallEvent, kcallEvent, meid);
		AppActivity.dict_set_int(meid, kCallResult, -1);
		AppActivity.call_lua(kLuacallEvent);//调用lua指定类型
	}
	
	/**
	 * Reads a value stored under the same text used as both the dictionary name and the key, and
	 * logs it.
	 */
	public String getParm(String key){
		String data=AppActivity.dict_get_string(key, key);
		Log.i(key, "获取参数值： "+data);
		return data;
	}
	
    /**
     * A function already registered for the code (by equals) is not added again, so it runs once
     * per message.
     */
    public void addEventListener  (Integer event,EventFunc func){
		
		ArrayList<EventFunc> tmp = mEventMap.get(event);
		if(tmp == null)
		{
		     tmp = new ArrayList<EventFunc>();
			 mEventMap.put(event, tmp);
		}
		if(!tmp.contains(func))
		{
			tmp.add(func);
		}
	}
	
	/**
	 * Removes one matching entry; the list stays in the map even when it becomes empty.
	 */
	public void removeEventListener (Integer event,EventFunc func){
		
		ArrayList<EventFunc> tmp = mEventMap.get(event);
		if(tmp != null)
		{
			tmp.remove(func);
		  
		}
	}
	
	/**
	 * Drops the whole list for the code, so later messages with that code find no listeners.
	 */
	public void removeEventListeners(Integer event) {
		
	  ArrayList<EventFunc> tmp = mEventMap.get(event);
		if(tmp != null)
		{
		  mEventMap.remove(event);
		}
	}
    
    /**
     * Unlike the Integer version, this does not check for duplicates, so adding the same function
     * twice makes it run twice per event.
     */
    public void addEventListener  (String evt,EventFunc func){
		
		ArrayList<EventFunc> tmp = mStringEventMap.get(evt);
		if(tmp == null)
		{
		     tmp = new ArrayList<EventFunc>();
			 mStringEventMap.put(evt, tmp);
		}
		tmp.add(func);
	}
	
	/**
	 * Removes only the first occurrence, so a function added twice still runs once after one
	 * removal.
	 */
	public void removeEventListener (String evt,EventFunc func){
		
		ArrayList<EventFunc> tmp = mStringEventMap.get(evt);
		if(tmp != null)
		{
			tmp.remove(func);
		  
		}
	}
	
	/**
	 * Drops every listener for the name at once, including duplicates that single removals would
	 * leave behind.
	 */
	public void removeEventListeners(String evt) {
		
	  ArrayList<EventFunc> tmp = mStringEventMap.get(evt);
		if(tmp != null)
		{
		  mStringEventMap.remove(evt);
		}
	}
}
