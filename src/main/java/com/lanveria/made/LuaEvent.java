/*
 * Lets Lua scripts reach device, view, payment, login, sharing, socket, download and file
 * services, and lets that native code report back. Code runs in three places: on the calling Lua
 * thread (dictionary reads and writes and quick queries), on the activity's handler (through
 * runOnUIThread or a Message), and back on the Lua thread through runOnLuaThread before call_lua
 * fires a NativeEvent function. runOnUIThread shares mLuaThread and mThreadWait with its posted
 * task, so one blocking call can wait for a result. Servers and clients live in two maps keyed by
 * handles that Lua must hand back later. Download listeners are kept per URL so a resumed task can
 * reuse one.
 */
package com.lanveria.made;

import static com.lanveria.made.AppActivity.call_lua;
import static com.lanveria.made.AppActivity.dict_get_double;
import static com.lanveria.made.AppActivity.dict_get_int;
import static com.lanveria.made.AppActivity.dict_get_string;
import static com.lanveria.made.AppActivity.dict_set_double;
import static com.lanveria.made.AppActivity.dict_set_int;
import static com.lanveria.made.AppActivity.dict_set_string;
import static com.lanveria.made.AppActivity.dim;
import static com.lanveria.made.AppActivity.getCpuType;
import static com.lanveria.made.AppActivity.getHandler;
import static com.lanveria.made.AppActivity.isDebug;
import static com.lanveria.made.AppActivity.mActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import com.lanveria.download.DownloadTask;
import com.lanveria.download.ResumableDownloadManager;
import com.lanveria.download.ResumableDownloadManager.DownloadEventListener;
import com.lanveria.entity.common.APNUtil;
import com.lanveria.entity.common.EventCenter;
import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.ShareUtil;
import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.iap.IapCenter;
import com.lanveria.login.LoginCenter;
import com.lanveria.login.LoginPlateform;
import com.lanveria.net.BroadCastHelper;
import com.lanveria.net.Broadcast;
import com.lanveria.net.Client;
import com.lanveria.net.Packet;
import com.lanveria.net.ReceviceBroadListener;
import com.lanveria.net.Server;
import com.lanveria.net.ServerListener;
import com.lanveria.net.SocketListener;
import com.lanveria.patchupdate.ApkInstall;
import com.lanveria.patchupdate.ApkMerge;
import com.lanveria.patchupdate.PatchUpdateDir;
import com.lanveria.thirdpart.Umen;
import com.lanveria.util.MD5Util;
import com.lanveria.util.SimUtil;
import com.igexin.sdk.PushManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge called from Lua. Each method reads its arguments from a named dictionary table
 * with dict_get_*, does the work or hands it to the UI handler, and writes results back with
 * dict_set_*. The on* methods and bindAlipayIDWithLanveriaID go the other way: they store data and
 * then call into Lua.
 */
public class LuaEvent {
	/**
	 * Set by runOnUIThread to the thread that called it, and used as the monitor that thread waits
	 * on; null whenever no runOnUIThread call is in progress.
	 */
	public static Thread mLuaThread;
	public static boolean isLuaBackToJava = false;
	/**
	 * Maps a download URL to the listener given when that URL was launched, so resumeDownloadTask
	 * can reuse it. A second launch of the same URL replaces the earlier entry.
	 */
	private static HashMap<String, DownloadEventListener> sDownloadEventListenerMap = new HashMap<String, DownloadEventListener>();
	public static int mViewHandle = 0;
	/**
	 * Handshake flag for runOnUIThread: set true before the task is posted and cleared by the task
	 * (blocking mode) or right after posting (fire-and-forget mode).
	 */
	public static Boolean mThreadWait = false;
	/**
	 * Holds the last canGoBackWebView answer; GoBackWebView resets it to false before each query.
	 */
	public static Boolean mBooleanResult = false;
	/**
	 * The brightness that GetDeviceBrightness's UI task reads while the Lua thread waits.
	 */
	public static int mIntegerResult = 255;
	public static double mDoubleResult = 0.0;

	/**
	 * Saves the bundled bitmaps to the engine image path; does nothing while mImagePath is still
	 * null.
	 */
	public static void init() {
		String path = mActivity.mImagePath;
		if (path != null) {
			SDTools.batchSaveBmp(mActivity,path);
		}
	}

	/**
	 * Only the width of the measured bounds goes back to Lua under "result"; the height is
	 * dropped. fontSize and widthLimit default to 0 when Lua leaves them out.
	 */
	public static void getTextBounds() {
		String text = dict_get_string("getTextBounds", "text");
		String fontName = dict_get_string("getTextBounds", "fontName");
		int fontSize = dict_get_int("getTextBounds", "fontSize", 0);
		int widthLimit = dict_get_int("getTextBounds", "widthLimit", 0);
		Rect rect = AppBitmap.getTextBounds(text, fontName, fontSize, widthLimit);
		int result = rect.width();
		dict_set_int("getTextBounds", "result", result);
	}

	/**
	 * Fills the "app_info" table in one pass with build, device and SIM data, so Lua can read
	 * every field after a single call. Each value is written as the helper returns it, so any
	 * field can be null or empty if the device gives nothing.
	 */
	public static void InitAppInfo() {
		dict_set_string("app_info", "product", AppGame.productName);
		dict_set_string("app_info", "project", AppGame.projectName);
		dict_set_string("app_info", "target_platform",
				AppGame.targetPlatform);
		dict_set_string("app_info", "bundle_version", AppGame.versionName);
		dict_set_int("app_info", "version_code", AppGame.versionCode);

		dict_set_string("app_info", "os_version", Build.VERSION.RELEASE); // 系统版本
		dict_set_string("app_info", "device_name", Build.MODEL); // 设备名称描述
		// Build.VERSION.SDK is the string form of the API level, which is why this field goes in
		// with dict_set_string rather than dict_set_int.
		dict_set_string("app_info", "version_sdk", Build.VERSION.SDK); // 系统SDK版本

		dict_set_int("app_info", "debug", isDebug() ? 1 : 0);
		
		String mac = SimUtil.getLocalMacAddress();
		dict_set_string("app_info", "mac_address", mac);

		String deviceImsi =  SimUtil.getIMSI();
		dict_set_string("app_info", "device_imsi", deviceImsi);

		String phone_num =  SimUtil.getPhoneNumbers();
		dict_set_string("app_info", "phone_num", phone_num);

		// Concatenating with the empty string turns dim into its string form so it can go in a
		// string field.
		dict_set_string("app_info", "phone_dim",  dim+"");//设备分辨率

		String cpuType = getCpuType();
		dict_set_string("app_info", "cpu_type",  cpuType);

		String woChannelId = getWoChannelId();
		dict_set_string("app_info", "wo_channel",  woChannelId);
	}

	/**
	 * Returns the first line of the bundled asset with its outer whitespace trimmed. If the asset
	 * is missing or can't be read, the result is "". If the asset is empty, readLine gives null,
	 * and null is returned.
	 */
	private static String getWoChannelId(){
		String content = "";
		try {
			InputStream in = mActivity.getAssets().open("premessable.txt");
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			content = reader.readLine();
			reader.close();
			if(content != null)content = content.trim();

		} catch (Exception e) {
			content = "";
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Reads the EGAME_CHANNEL entry from the application's manifest metadata. It returns null if
	 * there is no metadata block, if the key is absent, or if the lookup throws.
	 */
	private static String getEgameChannelId(){
		try { 
			ApplicationInfo appInfo = mActivity.getPackageManager()
			.getApplicationInfo(mActivity.getPackageName(), 
			PackageManager.GET_META_DATA); 
			Bundle meta = appInfo.metaData;
			if (meta != null) {
				return meta.getString("EGAME_CHANNEL");
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The message is built on the Lua thread, but handling happens wherever the handler's looper
	 * runs. Code 3 is the value this handler uses to close the start screen.
	 */
	public static void CloseStartScreen() {
		Log.i("Time", "lua close start screen");
		mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.what = 3;
				getHandler().sendMessage(msg);
			}
		});
	}

	/**
	 * The loading indicator is hidden at once, on the calling thread, before message code 7 is
	 * queued through the Lua thread.
	 */
	public static void CloseLoadDialog() {
		Log.i("Time", "lua close loading dialog");
		HideLoading();
		mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.what = 7;
				getHandler().sendMessage(msg);
			}
		});
	}

	/**
	 * With no values from Lua, the id defaults to 1000 and the delay to 1 ms. ClearOSTimeout uses
	 * the same default id, so a timer set and cleared without ids pairs up.
	 */
	public static void SetOSTimeout() {
		int id = dict_get_int("OSTimeout", "id", 1000);
		int ms = dict_get_int("OSTimeout", "ms", 1);
		AppGame.SetTimeout(id, ms);
	}

	public static void ClearOSTimeout() {
		int id = dict_get_int("OSTimeout", "id", 1000);
		AppGame.ClearTimeout(id);
	}
	//游客登录
	public static void GuestZhLogin(){
		// Passes an empty parameter string; the state machine decides what the guest login does.
		HandMachine.getHandMachine().handle(HandMachine.GUESTZH_LOGIN, "");
	}
	//手机验证码登录
	public static void PhoneNumLogin (){
		Log.i("phoneNumLogin", "To LuaEvent.java PhoneNumLogin");
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_PHONENUM_LOGIN, "");
	}
	//FB登录
	public static void FBLogin() {
		// Fire-and-forget: the Lua call returns at once, and the login result comes back through
		// whatever callback the login flow uses.
		runOnUIThread(false, new Runnable() {
			public void run() {
				Utility.instance.facebookLogin();
			}
		});
		
	}

	//Sina登录
	public static void SinaLogin(){
		// The four configured values are put into the JSON text as they are, with no escaping. The
		// JSON is then parked in the SinaLogin table, and the posted task reads it back from there
		// and passes it to handler code 102.
		String data = String.format("{\"appKey\":\"%s\",\"appScrect\":\"%s\",\"payId\":\"%s\",\"redirectUrl\":\"%s\"}",
				AppGame.SinaAppKey,AppGame.SinaAppSecret,AppGame.SinaPayId,AppGame.SinaRedirectUrl);
		dict_set_string("SinaLogin", "SinaLogin", data);
		runOnUIThread (false , new Runnable() {
			public void run(){
				HandMachine.getHandMachine().handle(102, dict_get_string("SinaLogin", "SinaLogin"));
			}
		});
	}
	//QQ登录
	public static void LoginQQ(){
		// Same pattern as SinaLogin: the app id is wrapped in JSON, stored in the dictionary, and
		// read back on the handler thread for state-machine code 147.
		String data = String.format("{\"appId\":\"%s\"}",
				AppGame.TencentAppId);
		dict_set_string("LoginQQ", "LoginQQ", data);
		runOnUIThread (false , new Runnable() {
			public void run(){
				HandMachine.getHandMachine().handle(147, dict_get_string("LoginQQ", "LoginQQ"));
			}
		});
	}
	public static void LogoutQQ() {
		// The key given here, "LooutQQ", is the one sendMessage looks up with getParm to fill the
		// message's "data" string.
		LuaEvent.sendMessage("LooutQQ", HandMachine.HANDLER_QQ_LOGOUT);
	}
	//人人登录
	public static void RenRenLogin(){
		// Builds the key, secret and id JSON, then stores it in the RenRenLogin table so the
		// posted task can pick it up on the UI thread.
		String data = String.format("{\"appKey\":\"%s\",\"appSecret\":\"%s\",\"appId\":\"%s\"}",
				AppGame.RenRenAppKey,AppGame.RenRenAppSecret,AppGame.RenRenAppId);
		dict_set_string("RenRenLogin", "RenRenLogin", data);
		runOnUIThread (false , new Runnable() {
			public void run(){
				HandMachine.getHandMachine().handle(HandMachine.HANDLER_RENRNE_LOGIN, dict_get_string("RenRenLogin", "RenRenLogin"));
			}
		});
	}
	
	public static void RenRenLogout(){
		LuaEvent.sendMessage("RenRenLogout", HandMachine.HANDLER_RENRNE_LOGOUT);
	}
	
	/**
	 * Every Start*Pay and AlixPay* method follows this shape. Lua fills IAPPayInfo.json_data; the
	 * text is copied under the IAPPayInfo key of the same table; then sendMessage("IAPPayInfo",
	 * code) looks that key up through getParm and queues a message whose what is the handler code
	 * for that payment channel. Only the code differs between these methods.
	 */
	public static void AlixPay(){
		String alixdata = dict_get_string("IAPPayInfo", "json_data");
		dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		LuaEvent.sendMessage("IAPPayInfo", HandMachine.HANDLER_ALIX_PAY);
	}	
	
	public static void AlixPaySmart(){
		String alixdata = dict_get_string("IAPPayInfo", "json_data");
		dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		LuaEvent.sendMessage("IAPPayInfo", HandMachine.HANDLER_ALIX_PAY_SMART);
	}
	
	public static void AlixPaySimple(){
		String alixdata = dict_get_string("IAPPayInfo", "json_data");
		dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		LuaEvent.sendMessage("IAPPayInfo", HandMachine.HANDLER_ALIX_PAY_SIMPLE);
	}
	
	public static void AlixPaySimpleStandard(){
		String alixdata = dict_get_string("IAPPayInfo", "json_data");
		dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		LuaEvent.sendMessage("IAPPayInfo", HandMachine.HANDLER_ALIX_PAY_SIMPLE_STANDARD);
	}
	
  public static void StartTelecomPay(){
	String data = dict_get_string("IAPPayInfo", "json_data");
	dict_set_string("IAPPayInfo", "IAPPayInfo", data);  
    LuaEvent.sendMessage("IAPPayInfo", HandMachine.HANDLER_TELECOM_PAY);
  }
	
	public static void StartUnionPay(){
		String data = dict_get_string("IAPPayInfo", "json_data");
		dict_set_string("IAPPayInfo", "IAPPayInfo", data);
		LuaEvent.sendMessage("IAPPayInfo", HandMachine.HANDLER_UNION_PAY);
	}
	
	public static void StartTenPay(){
		String data = dict_get_string("IAPPayInfo", "json_data");
		dict_set_string("IAPPayInfo", "IAPPayInfo", data);
		LuaEvent.sendMessage("IAPPayInfo", HandMachine.HANDLER_TEN_PAY);
	}
	
	public static void StartWxPay(){
		String wxdata = dict_get_string("IAPPayInfo", "json_data");
		dict_set_string("IAPPayInfo", "IAPPayInfo", wxdata);
        sendMessage("IAPPayInfo", HandMachine.HANDLER_WX_PAY);
	}

	public static void StartMo9Pay(){
		String data = dict_get_string("IAPPayInfo", "json_data");
		dict_set_string("IAPPayInfo", "IAPPayInfo", data);
		LuaEvent.sendMessage("IAPPayInfo", HandMachine.HANDLER_MO9_PAY);
	}
	
	public static void StartMobilePay(){
		String data = dict_get_string("IAPPayInfo", "json_data");
		dict_set_string("IAPPayInfo", "IAPPayInfo", data);
		LuaEvent.sendMessage("IAPPayInfo", HandMachine.HANDLER_MOBILE_PAY);
	}
	
	public static void StartMMPay(){
		String data = dict_get_string("IAPPayInfo", "json_data");
		dict_set_string("IAPPayInfo", "IAPPayInfo", data);
		LuaEvent.sendMessage("IAPPayInfo", HandMachine.HANDLER_MM_PAY);
	}
	
	public static void StartMMSMSPay(){
		String data = dict_get_string("IAPPayInfo", "json_data");
		dict_set_string("IAPPayInfo", "IAPPayInfo", data);
		LuaEvent.sendMessage("IAPPayInfo", HandMachine.HANDLER_MMSMS_PAY);
	}
	
	public static void StartFMMPay(){
		String data = dict_get_string("IAPPayInfo", "json_data");
		dict_set_string("IAPPayInfo", "IAPPayInfo", data);
		LuaEvent.sendMessage("IAPPayInfo", HandMachine.HANDLER_FMM_PAY);
	}
	
	public static void StartLuomaPay(){
		String data = dict_get_string("IAPPayInfo", "json_data");
		dict_set_string("IAPPayInfo", "IAPPayInfo", data);
		LuaEvent.sendMessage("IAPPayInfo", HandMachine.HANDLER_LUOMA_PAY);
	}
	
	public static void StartHuaJianPay(){
		String data = dict_get_string("IAPPayInfo", "json_data");
		dict_set_string("IAPPayInfo", "IAPPayInfo", data);
		LuaEvent.sendMessage("IAPPayInfo",HandMachine.HANDLER_HUAJIAN_PAY);
	}

	public static void StartWoPay(){
		String data = dict_get_string("IAPPayInfo", "json_data");
		dict_set_string("IAPPayInfo", "IAPPayInfo", data);
		LuaEvent.sendMessage("IAPPayInfo", HandMachine.HANDLER_WO_PAY);
	}

	public static void StartEgamePay(){
		String data = dict_get_string("IAPPayInfo", "json_data");
		dict_set_string("IAPPayInfo", "IAPPayInfo", data);
		LuaEvent.sendMessage("IAPPayInfo", HandMachine.HANDLER_EGAME_SMS_PAY);
	}

	public static void StartHuaweiPay() {
		String data = dict_get_string("IAPPayInfo", "json_data");
		dict_set_string("IAPPayInfo", "IAPPayInfo", data);
		LuaEvent.sendMessage("IAPPayInfo", HandMachine.HANDLER_HUAWEI_PAY);
	}

  public static void StartTeleLuomaPay() {
    String data = dict_get_string("IAPPayInfo", "json_data");
    dict_set_string("IAPPayInfo", "IAPPayInfo", data);
    LuaEvent.sendMessage("IAPPayInfo", HandMachine.HANDLER_TELE_LUOMA_PAY);
  }

  public static void StartPhoneQQPay() {
    String data = dict_get_string("IAPPayInfo", "json_data");
    dict_set_string("IAPPayInfo", "IAPPayInfo", data);
    LuaEvent.sendMessage("IAPPayInfo", HandMachine.HANDLER_PHONE_QQ_PAY);
  }

  public static void StartTiantongLuomaPay() {
    String data = dict_get_string("IAPPayInfo", "json_data");
    dict_set_string("IAPPayInfo", "IAPPayInfo", data);
    LuaEvent.sendMessage("IAPPayInfo", HandMachine.HANDLER_LIANTONG_LUOMA_PAY);
  }
    /**
     * Goes straight to the handler from the calling thread, without the runOnLuaThread hop that
     * CloseStartScreen uses.
     */
    public static void Exit() {
        Message msg = new Message();
        msg.what = HandMachine.HANDLER_EXIT;
        getHandler().sendMessage(msg);
    }

    public static void Version_sync() {
        HandMachine.getHandMachine().handle(HandMachine.VERSION, "");
    }
	public static void updateVersion() {
		Message msg = new Message();
		msg.what = HandMachine.UPDATEVERSION;
		getHandler().sendMessage(msg);
	}

	public static void setBgMusic() {
		HandMachine.getHandMachine().handle(HandMachine.SETMUSIC, "");
	}
	public static void setBgSound() {
		HandMachine.getHandMachine().handle(HandMachine.SETSOUND, "");
	}
	/**
	 * Only an explicit uninstall of 1 triggers the logout; 0, a missing field or any other value
	 * does nothing.
	 */
	public static void SinaLogout(){
		int uninstall = dict_get_int("SinaLogout", "uninstall", 0);
		if(uninstall==1){
			HandMachine.getHandMachine().handle(HandMachine.HANDLER_SINA_LOGOUT, "");
		}
	}
	public static void UpLoadImage () {
		// 810 is passed as a raw handler code rather than a named HandMachine constant.
		LuaEvent.sendMessage("UploadImage", 810);
	}
    /**
     * Both values are put into the JSON unescaped and stored under DownloadImage.DownloadImage.
     * sendMessage then reads that key back for the handler's data string.
     */
    public static void DownloadImage () {
        String imgUrl = dict_get_string("DownloadImage","imgUrl");
	    String imgName = dict_get_string("DownloadImage","imgName");
        String data = String.format("{\"imgUrl\":\"%s\",\"imgName\":\"%s\"}",imgUrl,imgName);
        dict_set_string("DownloadImage", "DownloadImage", data);
        LuaEvent.sendMessage("DownloadImage", HandMachine.HANDLER_DOWNLOAD_IMAGE);
    }
    /**
     * Same as DownloadImage but on the DownloadImage2 table with its own handler code, so both
     * kinds of download can be pending at once without overwriting each other's parameters.
     */
    public static void DownloadImageExt () {
        String imgUrl = dict_get_string("DownloadImage2","imgUrl");
        String imgName = dict_get_string("DownloadImage2","imgName");
        String data = String.format("{\"imgUrl\":\"%s\",\"imgName\":\"%s\"}",imgUrl,imgName);
        dict_set_string("DownloadImage2", "DownloadImage2", data);
        LuaEvent.sendMessage("DownloadImage2", HandMachine.HANDLER_DOWNLOAD_IMAGE2);
    }

    /**
     * Builds a Message whose what is msgId and whose Bundle holds the getParm result for key under
     * "data". The handler receives the text as it was when this call ran, even if Lua writes the
     * key again later.
     */
    public static void sendMessage(String key, int msgId) {
        String data = HandMachine.getHandMachine().getParm(key);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        msg.what = msgId;
        msg.setData(bundle);
        getHandler().sendMessage(msg);
    }

    /**
     * Wraps the caller's Bundle under "data" together with an "event" name, and sends it with the
     * single HANDMACHINE_STRING code, so the handler dispatches on the string rather than on what.
     * A null data Bundle is allowed, as closeZxingView shows.
     */
    public static void sendMessage(String event_string, Bundle data) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putBundle("data", data);
        bundle.putString("event", event_string);
        msg.what = HandMachine.HANDMACHINE_STRING;
        msg.setData(bundle);
        getHandler().sendMessage(msg);
    }

    /**
     * Sends the caller's Bundle as the message data as it is; a null bundle leaves the message
     * with no data.
     */
    public static void sendMessage(int msgId, Bundle bundle) {
        Message msg = new Message();
        msg.what = msgId;
        msg.setData(bundle);
        getHandler().sendMessage(msg);
    }

    /**
     * runOnLuaThread makes sure call_lua runs on the Lua thread, whichever thread reports the
     * lifecycle change.
     */
    public static void becomeActive() {
        AppActivity.mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
                call_lua("NativeEvent.onBecomeActive");
            }
        });
    }

    public static void resignActive() {
        AppActivity.mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
                call_lua("NativeEvent.onResignActive");
            }
        });
    }

    /**
     * Posts runnable to the activity handler. With wait true, the calling thread polls in 10 ms
     * slices until the posted task clears mThreadWait. If interrupted, it puts back the interrupt
     * flag and returns without waiting for the task. With wait true it must not be called from the
     * handler's own thread, because the posted task could not run while that thread polls. The
     * shared static fields also mean only one call should be in progress at a time.
     */
    public static void runOnUIThread (final boolean wait,final Runnable runnable) {
        mLuaThread = Thread.currentThread();
        mThreadWait = true;
        getHandler().post(new Runnable(){
            @Override
            public void run() {
                runnable.run();
                // In fire-and-forget mode the flag has already been cleared by the caller, so the
                // task leaves it alone.
                if(wait) mThreadWait = false;
            }
        });
        if(wait) {
            try {
                for(;;) {
                    // wait() needs the monitor of the object it is called on. The 10 ms timeout
                    // makes the loop check the flag again, since the posted task clears the flag
                    // without calling notify.
                    synchronized (mLuaThread)
                    {
                        mLuaThread.wait(10);
                    }
                    if ( mThreadWait == false ) break;
                }
                
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            mThreadWait = false;
        }
        // Clears the thread reference so the next call starts from a clean state.
        mLuaThread = null;
    } 
    
    /*AppHttpPost方法*/
	public static void HttpPost(){
		// A new AppHttpPost is made for each call, so requests share no object here.
		AppHttpPost  mHttpPost = new AppHttpPost();
		mHttpPost.Execute();
	}
    
	public static void ShowLoading () {
		// Any non-zero mask value asks for the masked loading view; a missing field means no mask.
		int mask = dict_get_int("ShowLoading","mask",0);
		Utility.instance.showLoading(mask != 0);
	}
	
	public static void HideLoading () {
		Utility.instance.hideLoading();
	}
    
    /*WebView方法*/
    public static void NewWebView () {
        final int x = dict_get_int("NewWebView", "x", 0);
        final int y = dict_get_int("NewWebView", "y", 0);
        final int width = dict_get_int("NewWebView", "width", 0);
        final int height = dict_get_int("NewWebView", "height", 0);
        // The handle is taken on the calling thread and written back to Lua before the posted task
        // has made the view. Lua can therefore hold a handle whose view does not exist yet, and
        // later calls with it are queued behind the creation task on the same handler.
        final int handle = Utility.instance.newViewHandle();
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.newWebView(handle, x, y, width, height);
            }
        });
        dict_set_int("NewWebView", "handle", handle);
    }

    /* NewFullScreenWebView */
    public static void NewFullScreenWebView () {
        // Reads its geometry from the NewWebView table and returns the handle there too, so Lua
        // fills the same table for both kinds of web view.
        final int x = dict_get_int("NewWebView", "x", 0);
        final int y = dict_get_int("NewWebView", "y", 0);
        final int width = dict_get_int("NewWebView", "width", 0);
        final int height = dict_get_int("NewWebView", "height", 0);
        final int handle = Utility.instance.newViewHandle();
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.newFullScreenWebView(handle, x, y, width, height);
            }
        });
        dict_set_int("NewWebView", "handle", handle);
    }

    public static void newBackButton() {
        final int x = dict_get_int("newBackButton","x",0);
        final int y = dict_get_int("newBackButton","y",0);
        final int width = dict_get_int("newBackButton","width",0);
        final int height = dict_get_int("newBackButton","height",0);

        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.newBackButton(x, y, width, height);
            }
        });
    }

    public static void hideBackButton() {
	    
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.hideBackButton();
            }
        });
    }

    public static void changeWebViewPosAndSize () {
    	// All five values default to 0, so a missing handle targets view handle 0.
    	final int handle = dict_get_int("changeWebViewPosAndSize", "handle", 0);
        final int x = dict_get_int("changeWebViewPosAndSize", "x", 0);
        final int y = dict_get_int("changeWebViewPosAndSize", "y", 0);
        final int width = dict_get_int("changeWebViewPosAndSize", "width", 0);
        final int height = dict_get_int("changeWebViewPosAndSize", "height", 0);

        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.changeWebViewPosAndSize(handle,x, y, width, height);
            }
        });
    }

    /* 扫描二维码 */
    /*zxing*/
	public static void openZxingView() {
        // Builds the geometry as JSON with each number quoted as a string and height ahead of
        // width; for x=0, y=10, w=300, h=200 the text is {"x":"0","y":"10","h":"200","w":"300"}.
        // It goes under the Bundle's "data" key and is routed by the event name kOpenZxingView.
        int x = dict_get_int("openZxingView", "x", 0);
        int y = dict_get_int("openZxingView", "y", 0);
        int width = dict_get_int("openZxingView", "width", 0);
        int height = dict_get_int("openZxingView", "height", 0);
		String data = String.format("{\"x\":\"%d\",\"y\":\"%d\",\"h\":\"%d\",\"w\":\"%d\"}", x, y, height, width);
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		LuaEvent.sendMessage("kOpenZxingView", bundle);
	}

	public static void closeZxingView() {
		LuaEvent.sendMessage("kCloseZxingView", null);
	}

	/**
	 * The decoded text is written on the Lua thread, just before the callback that reads it, so a
	 * second scan result cannot overwrite it in between.
	 */
	public static void onZxingDecodeSuccess(final String result) {
		mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
				dict_set_string("onZxingDecodeSuccess", "result", result);
                call_lua("NativeEvent.onZxingDecodeSuccess");
            }
        });
	}
	
	/*WebView方法*/
	public static void DelView () {
        // The handle is read on the Lua thread and captured by the task, so later changes to
        // DelView.handle don't affect the deletion already queued.
        int handle = dict_get_int("DelView", "handle", 0);
        runOnUIThread(false, new Runnable() {
        	public void run() {
        		Utility.instance.delView(handle);
        	}
        });
    }

	public static void SetWebViewUrl () {
        final int handle = dict_get_int("SetWebViewUrl", "handle", 0);
        final String url = dict_get_string("SetWebViewUrl", "url");
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.setWebViewUrl(handle, url);
            }
        });
    }

	public static void onBackButtonClick() {
		mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
				call_lua("NativeEvent.onBackButtonClick");
            }
        });
	}

	public static void GoBackWebView () {
        // canGoBackWebView is asked on the calling thread and its answer goes to Lua at once as 1
        // or 0. Only when it was true is the actual back navigation posted, and onWebViewGoBack
        // then tells Lua on the Lua thread that it happened.
        final int handle = dict_get_int("GoBackWebView", "handle", 0);
		mBooleanResult = false;
        mBooleanResult = Utility.instance.canGoBackWebView(handle);
        dict_set_int("GoBackWebView", "result", mBooleanResult?1:0);
        if (mBooleanResult) {
        	runOnUIThread(false, new Runnable() {
	        	public void run() {
	        		Utility.instance.goBackWebView(handle);
	        		onWebViewGoBack(handle);
	        	}
	        });
        }
    }
    
    /**
     * Writes the handle and fires the callback together on the Lua thread, so the handle Lua reads
     * belongs to this event.
     */
    public static void onWebViewGoBack(final int handle) {
        mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
            	dict_set_int("onWebViewGoBack", "handle", handle);
                call_lua("NativeEvent.onWebViewGoBack");
            }
        });
    }

    public static void onWebViewDidFinishLoad(final int handle, final int result) {
        mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
            	dict_set_int("WebViewDidFinishLoad", "handle", handle);
                dict_set_int("WebViewDidFinishLoad", "result", result);
                call_lua("NativeEvent.onWebViewDidFinishLoad");
            }
        });
    }
    
    public static void onWebViewShouldStartLoad(final int handle, final String url) {
        mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
            	dict_set_int("WebViewShouldStartLoad", "handle", handle);
                dict_set_string("WebViewShouldStartLoad", "request", url);
                call_lua("NativeEvent.onWebViewShouldStartLoad");
            }
        });
    }
	
	/**
	 * The Lua callback is only queued here. The method returns false before Lua has seen the URL,
	 * so Lua's answer never feeds into this return value.
	 */
	public static boolean shouldOverrideUrlLoading(final int handle, final String url){
		mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
            	dict_set_int("shouldOverrideUrlLoading", "handle", handle);
                dict_set_string("shouldOverrideUrlLoading", "request", url);
                call_lua("NativeEvent.shouldOverrideUrlLoading");
            }
        });
		return false;
	}
	
	public static void ShowView() {
		final int handle = dict_get_int("ShowView", "handle", 0);
    	runOnUIThread(false, new Runnable() {
    		public void run() {
    			Utility.instance.showView(handle);
    		}
    	});
    }
    
    public static void HideView() {
		final int handle = dict_get_int("HideView", "handle", 0);
    	runOnUIThread(false, new Runnable() {
    		public void run() {
    			Utility.instance.hideView(handle);
    		}
    	});
    }

	public static void DeviceShake() {
		runOnUIThread(false, new Runnable() {
			public void run() {
				Utility.instance.deviceShake();
			}
		});
	}
	
    /*Flurry方法*/
    public static void FlurryEvent() {
    	// The event name goes to the analytics wrapper as it is; nothing else from the table is
    	// sent.
    	final String event_name = dict_get_string("FlurryEvent", "eventName");
		Umen.event(event_name);
    }
    

	public static void FlurryUser() {
    }
    
    /**
     * Only the error text reaches Umen.error.
     */
    public static void FlurryError() {
    	final String type = dict_get_string("FlurryError", "type");
		final String error = dict_get_string("FlurryError", "error");
		Umen.error(error);
    }
    
    /*Battery方法*/
    public static void GetBatteryLevel() {
		// The battery value is written to the key that has the same name as its table,
		// GetBatteryLevel.GetBatteryLevel.
		dict_set_double("GetBatteryLevel", "GetBatteryLevel", Utility.instance.getBatteryInfo());
    }

    /**
     * When the login layer has registered an exit delegate, that delegate handles the exit;
     * otherwise the app's own exit runs. The choice is made on the UI thread at run time, not when
     * Lua calls.
     */
    public static void ExitApp () {
        runOnUIThread (false , new Runnable() {
            public void run(){
                if(LoginCenter.getInstance().hasExitAppDelegate()) {
                    LoginCenter.getInstance().exitApp();
                } else {
                    Utility.instance.exitApp();
                }
            }
        });
    }
    
    public static void killProcess() {
    	runOnUIThread(false, new Runnable( ){
    		public void run(){
    			Utility.instance.killProcess();
    		}
    	});
    }
    
    public static void addShortcut() {
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.addShortcut();
            }
        });
    }
    
    /**
     * close is true for any non-zero value. All four strings are read before posting, so the
     * dialog shows the texts Lua had set at the moment of the call.
     */
    public static void ShowAlert() {
		final String title = dict_get_string("ShowAlert", "title");
		final String content = dict_get_string("ShowAlert", "content");
		final String cancelBut = dict_get_string("ShowAlert", "cancelBut");
		final String okBut = dict_get_string("ShowAlert", "okBut");
        final boolean close = dict_get_int("ShowAlert", "close", 0) != 0;
        runOnUIThread(false, new Runnable() {
            public void run() {
				Utility.instance.showAlert(title,content, cancelBut,okBut,close);
            }
        });
	}
	
    public static void HitAlert() {
        runOnUIThread(false, new Runnable() {
            public void run() {
				Utility.instance.hitAlert();
            }
        });
	}

    /**
     * Unlike the other on* callbacks, this one writes the table and calls Lua on the current
     * thread with no runOnLuaThread hop. The caller must already be on the Lua thread. A null
     * result becomes "" so Lua always gets a string.
     */
    public static void onKeyDown(final String key, final String result){
        dict_set_string("KeyDown", "key", key);
        dict_set_string("KeyDown", "result", result == null ? "" : result);
        call_lua("NativeEvent.onKeyDown");
    }
    
    public static void onImageDownloadComplete(final String imgUrl,final String imgPath) {
        mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
                dict_set_string("ImageDownloadComplete", "imgUrl", imgUrl);
                // A null image path is turned into "". Lua can test for an empty path instead of a
                // missing field.
                dict_set_string("ImageDownloadComplete", "imgPath",imgPath == null ? "" : imgPath);
                
                call_lua("NativeEvent.onImageDownloadComplete");
            }
        });
	}	
    
  public static void SendFeedFB(){
	  String name = dict_get_string("SendFeedFB","name");
	  String link = dict_get_string("SendFeedFB","link");
	  String caption = dict_get_string("SendFeedFB","caption");
	  String description = dict_get_string("SendFeedFB","description");
	  String pic = dict_get_string("SendFeedFB","pic");
	  String message = dict_get_string("SendFeedFB", "message");
	  
	  // The six fields go into a Bundle with their Lua names and are sent as the FBSendFeed string
	  // event through the Bundle overload of sendMessage.
	  Bundle bundle = new Bundle();
	  bundle.putString("name", name);
	  bundle.putString("link", link);
	  bundle.putString("caption", caption);
	  bundle.putString("description", description);
	  bundle.putString("pic", pic);
	  bundle.putString("message", message);
	  
	  sendMessage("FBSendFeed", bundle);
  }

  public static void SendFeedSina() {
      String name = dict_get_string("SendFeedSina", "name");
      String url = dict_get_string("SendFeedSina", "link");
      String message = dict_get_string("SendFeedSina", "message");
      // x, y, w and h give the screen area that ShareUtil captures as the shared image; all
      // default to 0 when Lua leaves them out.
      int x = dict_get_int("SendFeedSina", "x", 0);
      int y = dict_get_int("SendFeedSina", "y", 0);
      int w = dict_get_int("SendFeedSina", "w", 0);
      int h = dict_get_int("SendFeedSina", "h", 0);

      Bundle bundle = new Bundle();
      bundle.putString("name", name);
      bundle.putString("url", url);
      bundle.putString("message", message);
      //创建分享图片
      ShareUtil.creatShareBmp("SinaSendFeed", bundle, x, y, w, h);
  }
  
  public static void SendFeedQQ() {
      String url = dict_get_string("SendFeedQQ", "link");
      String message = dict_get_string("SendFeedQQ", "message");
      int x = dict_get_int("SendFeedQQ", "x", 0);
      int y = dict_get_int("SendFeedQQ", "y", 0);
      int w = dict_get_int("SendFeedQQ", "w", 0);
      int h = dict_get_int("SendFeedQQ", "h", 0);

      Bundle bundle = new Bundle();
      // The one message text is used for both the title and the comment fields of the share.
      bundle.putString("title", message);
      bundle.putString("url", url);
      bundle.putString("comment", message);
      //创建分享图片
      ShareUtil.creatShareBmp("QQSendFeed", bundle, x, y, w, h);
  }

  public static void SendFeedRenRen() {
      String url = dict_get_string("SendFeedRenRen", "link");
      String message = dict_get_string("SendFeedRenRen", "message");
      int x = dict_get_int("SendFeedRenRen", "x", 0);
      int y = dict_get_int("SendFeedRenRen", "y", 0);
      int w = dict_get_int("SendFeedRenRen", "w", 0);
      int h = dict_get_int("SendFeedRenRen", "h", 0);
      Bundle bundle = new Bundle();
      // The link is appended right after the message with no separator between them.
      bundle.putString("message", message+url);
      //创建分享图片
      ShareUtil.creatShareBmp("RenRenSendFeed", bundle, x, y, w, h);
  }
 
  public static void SendFeedWx() {
	  String url = dict_get_string("SendFeedWx", "url");
	  String appid = dict_get_string("SendFeedWx", "appid");
	  String message = dict_get_string("SendFeedWx", "message");
	  // Builds the share JSON and stores it in the isWxAvailable table, not a SendFeedWx table.
	  // This call and isWxAvailable therefore share that key, and a later call overwrites the
	  // earlier one's pending data.
	  String data = String.format("{\"url\":\"%s\",\"appid\":\"%s\",\"message\":\"%s\"}",
				url,appid,message);
      dict_set_string("isWxAvailable", "isWxAvailable", data);
      LuaEvent.sendMessage("isWxAvailable", HandMachine.HANDLER_WX_SHARE);
  }

  /**
   * Wraps only the app id into JSON for the availability check; the answer comes back later
   * through handler code HANDLER_WX_AVAILABLE.
   */
  public static void isWxAvailable() {
      String appid = dict_get_string("isWxAvailable", "appid");
      String data = String.format("{\"appid\":\"%s\"}",
              appid);
      dict_set_string("isWxAvailable", "isWxAvailable", data);
      LuaEvent.sendMessage("isWxAvailable", HandMachine.HANDLER_WX_AVAILABLE);
  }

  public static void onSendFeed(final int result) {
          mActivity.runOnLuaThread(new Runnable()
              {
                  public void run()
                  {
                      dict_set_int("SendFeed", "result", result);
                      
                      call_lua("NativeEvent.onSendFeed");
                  }
              });
  }

    //提示框按钮点击
    public static void onAlertButtonClick(final int butIndex)
    {
        AppActivity.mActivity.runOnLuaThread(new Runnable(){
            public void run(){
                dict_set_int("AlertButtonClick", "butIndex", butIndex);
                call_lua("NativeEvent.onAlertButtonClick");
            }
        });
    }

    public static void UpdateApp() {
        final String url = dict_get_string("UpdateApp", "url");
        // Only force == 1 makes the update mandatory; 0, a missing value or any other number gives
        // an optional update.
        final int force = dict_get_int("UpdateApp", "force", 0);
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.updateApp(url, force == 1);
            }
        });
    }

    public static void RebootApp() {
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.rebootApp();
            }
        });
    }

    public static void PopupErrorDialog() {
    	final String msg = dict_get_string("PopupErrorDialog", "msg");
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.popupErrorDialog(msg);
            }
        });
    }

    public static void UploadImage() {
    	final String url = dict_get_string("UploadImage", "url");
    	final String data= dict_get_string("UploadImage", "data");
    	runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.uploadImage(url, data);
            }
        });
    }

    public static void onImageUploadComplete(final int result, final String path, final String resultData)
    {
        mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
                dict_set_int("ImageUploadComplete", "result", result);
                dict_set_string("ImageUploadComplete", "path", path);
                dict_set_string("ImageUploadComplete", "jsonData",resultData);
                call_lua("NativeEvent.onImageUploadComplete");
            }
        });
    }

    public static void onDumpFileUpload(final int result)
    {
        mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
                dict_set_int("onDumpFileUpload", "result", result);
                call_lua("NativeEvent.onDumpFileUpload");
            }
        });
    }

    public static void IAPGetProductCount() {
            dict_set_int("IAPGetProductCount", "count", 0);
    }
    
    public static void IAPSetSiteMid() {
    }
    
    /**
     * SHA1 is the algorithm name passed to UtilTool; the digest text goes back as sha1.output in
     * whatever format encodeString returns.
     */
    public static void sha1() {
    	String input = dict_get_string("sha1", "input");
        String output = UtilTool.encodeString("SHA1", input);
    	dict_set_string("sha1", "output", output);
    }
    
    public static void OpenUrl()
	{
        final String url = dict_get_string("OpenUrl", "url");
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.openUrl(url);
            }
        });
	}
    
    public static void GetContentFromGZURL()
    {
        String url = dict_get_string("GetContentFromGZURL", "url");

        // The URL rides in msg.obj instead of a Bundle, so the handler must read obj for this
        // code.
        Message msg = new Message();
        msg.what = HandMachine.HANDLER_GETGZ;
        msg.obj = url;
        getHandler().sendMessage(msg);
    }
    
    public static void SetDeviceBrightness()
    {
        double value = dict_get_double("SetDeviceBrightness", "value", 0);
        // Maps Lua's 0..1 scale onto 25..255 so the screen never goes fully dark: 0 gives 25, 0.5
        // gives (int)115.0 + 25 = 140, and 1 gives 255. The cast truncates toward zero, so
        // fractions of a step are dropped.
        final int brightness = (int)(value*230) + 25;
    	runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.setBrightness(brightness);
            }
        });
    }

    public static void GetDeviceBrightness()
    {
    	// Blocking mode is required here: the UI task writes mIntegerResult, and this thread reads
    	// it only after the task has cleared mThreadWait. If the wait is interrupted, the value
    	// read is whatever mIntegerResult held before, starting at 255.
    	runOnUIThread(true, new Runnable() {
            public void run() {
            	mIntegerResult = Utility.instance.getBrightness();
            }
        });
    	// Reverses SetDeviceBrightness: 140 gives (140 - 25) / 230 = 0.5 and 255 gives 1.0. Any
    	// reading of 25 or below is reported as 0, so the result never goes negative.
    	double value = mIntegerResult;
    	if (value > 25) {
    		value = (value - 25) / 230;
    	} else {
    		value = 0;
    	}
        dict_set_double("GetDeviceBrightness", "value", value);
    }
    
    /**
     * Port 0 is rejected with result 0 and no handle. Otherwise the counter is pre-incremented, so
     * the first server gets 1048577, and the handle is written to Lua before open() runs.
     */
    public static void NewServer() {
    	int port = dict_get_int("NewServer", "port", 0);
    	if (port == 0) {
    		dict_set_int("NewServer", "result", 0);
    		return;
    	}
		int handle = ++ mServerHandle;
    	Server server = new Server(port);
    	final int serverHandle = handle;
    	// The listeners are attached before open(), so events raised while opening already carry
    	// the handle Lua gets back.
    	server.setServerListener(new ServerListener() {
    		public void onAccept(Server server, Client client) {
    			Client.callAppPlugin("Sock::onAccept", serverHandle, client);
    		}
    		public void onClose(Server server) {
    			Client.callAppPlugin("Sock::onClose", serverHandle);
    		}
    		public void onError(Server server) {
    			Client.callAppPlugin("Sock::onError", serverHandle);
    		}
            public void onFinish(Server server) {
            	Client.callAppPlugin("Sock::onFinish", serverHandle);
            }
            public void onRecv(Server server, Packet pak) {
            	Client.callAppPlugin("Sock::onRecv", serverHandle, pak);
            }
    	});
    	server.setServerListener(new LuaServerListener(serverHandle));
    	// mServerHandle already equals handle after the pre-increment above, so the map key is the
    	// same value returned to Lua.
    	mServerMap.put(mServerHandle, server);
    	dict_set_int("NewServer", "handle", handle);
		server.open();
    }
    /**
     * A handle of 0 returns without writing a result. An unknown handle writes result 0, and a
     * known one is closed before its map entry is removed.
     */
    public static void DelServer() {
    	int handle = dict_get_int("DelServer", "handle", 0);
    	if (handle == 0) return;
    	Server server = mServerMap.get(handle);
    	if (server == null) {
    		dict_set_int("DelServer", "result", 0);
    		return;
    	}
    	server.close();
    	mServerMap.remove(handle);
    	dict_set_int("DelServer", "result", 1);
    }
    /**
     * Both listener objects are given the same clientHandle, so every socket event is tagged with
     * the handle Lua received from NewClient.
     */
    public static void SetClientListener(Client client, final int clientHandle) {
    	client.setSocketListener(new LuaSocketListener(clientHandle));
    	client.setSocketListener(new SocketListener() {
    		public void onAccept(Client client) {
    			Client.callAppPlugin("Sock::onAccept", clientHandle);
        	}
    		public void onClose(Client client) {
    			Client.callAppPlugin("Sock::onClose", clientHandle);
        	}
    		public void onError(Client client) {
    			Client.callAppPlugin("Sock::onError", clientHandle);
        	}
            public void onFinish(Client client) {
            	Client.callAppPlugin("Sock::onFinish", clientHandle);
            }
            public void onRecv(Client client, Packet pak) {
            	Client.callAppPlugin("Sock::onRecv", clientHandle, pak);
            }
    	});
    }
    /**
     * The client is stored and its handle written to Lua before the listeners are attached and
     * open() is called. Events from opening can therefore be matched to a handle Lua already has.
     * The client counter is separate from the server counter but starts at the same value, so the
     * first server and the first client both get 1048577.
     */
    public static void NewClient() {
    	String ip = dict_get_string("NewClient", "ip");
    	int port = dict_get_int("NewClient", "port", 0);
    	int handle = ++ mClientHandle;
    	Client client = new Client(ip, port);
    	mClientMap.put(handle, client);
    	dict_set_int("NewClient", "handle", handle);
    	
    	SetClientListener(client, handle);
    	
		client.open();
    }
    /**
     * There is no handle-0 guard here, but 0 is never given out, so it simply finds nothing and
     * writes result 0.
     */
    public static void DelClient() {
    	int handle = dict_get_int("DelClient", "handle", 0);
    	Client client = mClientMap.get(handle);
    	if (client == null) {
    		dict_set_int("DelClient", "result", 0);
    		return;
    	}
    	client.close();
    	mClientMap.remove(handle);
    	dict_set_int("DelClient", "result", 1);
    }
    public static void ClientSend() {
    	// Result 1 means the packet was passed to client.send, not that it reached the peer. An
    	// unknown handle gives 0 and sends nothing.
    	int handle = dict_get_int("ClientSend", "handle", 0);
    	Client client = mClientMap.get(handle);
    	if (client == null) {
    		dict_set_int("ClientSend", "result", 0);
    		return;
    	}
    	String str = dict_get_string("ClientSend", "packet");
    	Packet pak = new Packet(str);
    	client.send(pak);
    	dict_set_int("ClientSend", "result", 1);
    }
    
    private static HashMap<Integer, Server> mServerMap = new HashMap<Integer, Server>();
    /**
     * Handles are pre-incremented from this base, so 0 and small numbers are never valid server
     * handles.
     */
    private static int mServerHandle = 1024*1024;
    
    static HashMap<Integer, Client> mClientMap = new HashMap<Integer, Client>();
    static int mClientHandle = 1024*1024;
    

    public static void StartBroadcast() {
    	int port = dict_get_int("StartBroadcast", "port", 0);
    	int cast_port = dict_get_int("StartBroadcast", "cast_port", 0);
    	BroadCastHelper.startBroadcast(port, cast_port);
    }    
    public static void StopBroadcast() {
    	BroadCastHelper.stopBroadcast();
    }
    public static void StartRecvBroadcast() {
    	int port = dict_get_int("StartRecvBroadcast", "port", 0);
    	// The broadcast listener is set before receiving starts, so the first datagram already has
    	// a listener.
    	Broadcast.setBroadcastListener(new LuaBroadcastListener());
    	Broadcast.startRecv(port , new ReceviceBroadListener() {
    		public void onRecevice(String ip, int port, String title, String msg) {
    	    	Client.callAppPlugin("Sock::onBroadcast", ip, port, title, msg);
    		}
    	});
    } 
    public static void StopRecvBroadcast() {
    	Broadcast.stopRecv();
    }
    /**
     * Tries the text as a JSON object, then as an array, and writes back the org.json
     * re-serialized form. Characters given as escape sequences in the input come out as the
     * characters themselves, apart from those org.json escapes again. Text that parses as neither
     * is returned unchanged, so Lua always gets a result.
     */
    public static void DecodeJsonUnicode() {
    	String str = dict_get_string("DecodeJsonUnicode", "str");
    	try {
    		JSONObject json = new JSONObject(str);
    		str = json.toString();
        	dict_set_string("DecodeJsonUnicode", "result", str);
    	} catch (JSONException e) {
    		e.printStackTrace();
    		try{
    			JSONArray json = new JSONArray(str);
            	str = json.toString();
            	dict_set_string("DecodeJsonUnicode", "result", str);
    		} catch (JSONException e1) {
    			e1.printStackTrace();
    			dict_set_string("DecodeJsonUnicode", "result", str);
    		}
    	}
    }

    public static void CheckDeviceNetwork() {
    	dict_set_int("CheckDeviceNetwork", "result", Utility.instance.isNetworkAvailable()?1:0);
    	// The type and name are read from Utility's static fields as they stand after
    	// isNetworkAvailable() has returned.
    	dict_set_int("CheckDeviceNetwork", "type", Utility.mNetworkType);
    	dict_set_string("CheckDeviceNetwork", "name", Utility.mNetworkTypeName);
    }
    
    public static void getSimCardType() {
    	int type = SimUtil.getSimType();
        dict_set_int("SimCardType", "type", type);
    }
    
    public static void getPhoneNum(){
        String phoneNum = Utility.getPhoneNum();
        dict_set_string("GetPhoneNum", "phoneNum", phoneNum);
    }
    
    public static void getNetworkType(){
    	String type = APNUtil.getNetworkType();
    	dict_set_string("networkType", "type", type);
    }
    
    public static void getSubscriberId(){
    	String id = SimUtil.getIMSI();
        dict_set_string("SimSubscriberId", "id", id);
    }
    
    public static void OutLog() {
        String tag = dict_get_string("OutLog", "tag");
        String msg = dict_get_string("OutLog", "msg");
        Log.v(tag, msg);
    }

	public static void ExitAppOnBackground() {
		// A positive time, passed as a long, schedules the exit notification. Zero, a negative
		// value or a missing field cancels it instead, with a null bundle.
		int time = dict_get_int("ExitAppOnBackground", "time", 0);
		if (time > 0) {
			Bundle bundle = new Bundle();
			bundle.putLong("time", time);
			sendMessage(HandMachine.HANDLER_START_NOTIFICATION_EXITAPP, bundle);
		} else {
			sendMessage(HandMachine.HANDLER_CANCEL_NOTIFICATION_EXITAPP, null);
		}
	}

	public static void onLoginSuccess() {
		// A mid of 0, including a missing field, sends nothing.
		int mid = dict_get_int("onLoginSuccess", "mid", 0);
		if (mid != 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("mid", mid);
			sendMessage(HandMachine.HANDLER_ONLOGINSUCCESS, bundle);
		}
	}
	
    public static void UpDumpFile()
    {
        final String url = dict_get_string("UpDumpFile", "url");
        final String data= dict_get_string("UpDumpFile", "data");
        final String filepath = dict_get_string("UpDumpFile","filepath");
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.upDumpFile(url, data, filepath);
            }
        });
    }

    /**
     * The current brightness is saved into Utility.defaultBrightness on the UI thread. A
     * GetDeviceBrightness or SetDeviceBrightness queued after this runs after the save.
     */
    public static void SetDefaultDeviceBrightness() {
    	runOnUIThread(false, new Runnable() {
    		public void run() {
    			Utility.defaultBrightness = Utility.instance.getBrightness();
    		}
    	});
    }

    public static void callPhone() {
        final String phoneNum = dict_get_string("callPhone", "phoneNum");
        // A null number skips the call entirely. Inside the task every exception is swallowed, so
        // a refused ACTION_CALL intent, such as one missing the phone permission, leaves Lua with
        // no signal.
        if(phoneNum != null){
            System.out.println("打印--------------phoneNum="+phoneNum);
            runOnUIThread(false, new Runnable() {
                public void run() {
                    try{
                        //用intent启动拨打电话
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNum));
                        mActivity.startActivity(intent);
                    } catch (Exception e){}
                }
            });
        }
    }

    // 下载管理器相关
    public static void launchNewDownloadTask() {
        String url = dict_get_string("launchNewDownloadTask", "url");
        // The listener pauses each task as soon as it is added, so a launched download waits for
        // resumeDownloadTask before it transfers. It also writes onAdd and result into the
        // launchNewDownloadTask table. The listener is registered by URL after the manager call,
        // so resume can find it later.
        DownloadEventListener listener = new LuaDownloadListener() {
            @Override
            public void onAdd(DownloadTask item) {
                dict_set_int("launchNewDownloadTask", "onAdd", 1);
                item.pause();
            }
            
            @Override
            public void onComplete(DownloadTask item) {
                dict_set_int("launchNewDownloadTask", "result", 1);
            }
        };
        ResumableDownloadManager.getInstance().launchNewDownloadTask(url, listener);
        sDownloadEventListenerMap.put(url, listener);
    };
    
    public static void pauseDownloadTask() {
        String url = dict_get_string("pauseDownloadTask", "url");
        ResumableDownloadManager.getInstance().pauseDownloadTask(url);
    };
    
    public static void resumeDownloadTask() {
        String url = dict_get_string("resumeDownloadTask", "url");
        // Reuses the launch listener when there is one. Otherwise a new one is made that only
        // reports completion, and it writes into the launchNewDownloadTask table as well, so Lua
        // checks one place either way.
        DownloadEventListener listener = sDownloadEventListenerMap.get(url);
        if (listener == null) {
        	listener =  new LuaDownloadListener() {
                @Override
                public void onComplete(DownloadTask item) {
                    dict_set_int("launchNewDownloadTask", "result", 1);
                }
            };
        }
    	ResumableDownloadManager.getInstance().resumeDownloadTask(url, listener);
    };
    
    public static void queryDownloadStatus() {
        String url = dict_get_string("queryDownloadStatus", "url");
        // The status code is passed to Lua unchanged; its meaning is set by
        // ResumableDownloadManager.
        int status = ResumableDownloadManager.getInstance().queryDownloadStatus(url);
    	dict_set_int("queryDownloadStatus", "status", status);
    };
    
    public static void queryDownloadProgress() {
        String url = dict_get_string("queryDownloadProgress", "url");
        int progress = ResumableDownloadManager.getInstance().queryDownloadProgress(url);
    	dict_set_int("queryDownloadProgress", "progress", progress);
    };
    
    public static void deleteDownloadTask() {
        String url = dict_get_string("deleteDownloadTask", "url");
        // The delete result is turned into 1 or 0 for Lua.
        dict_set_int("deleteDownloadTask", "ret", ResumableDownloadManager.getInstance().deleteDownloadTask(url) ? 1 : 0);
    }

    public static void getEngineStorageRoot() {
    	// The parent directory is given by appending "/../" to the image path, not by resolving
    	// it, so Lua gets an unnormalized path.
    	String dir = mActivity.mImagePath + "/../";
        dict_set_string("getEngineStorageRoot", "ret", dir);
    }

    public static void getEngineImagePath(){
    	dict_set_string("getEngineImagePath", "ret", mActivity.mImagePath);
    }

    public static void getInterExpResDir(){
    	dict_set_string("getInterExpResDir", "ret", mActivity.mImagePath+"/emotion/");
    }
    
    public static void isFileOrDirectoryExist() {
        String path = dict_get_string("isFileOrDirectoryExist", "path");
        // The path must be non-null, because the File constructor rejects null. Result 1 covers
        // both files and directories.
        File file = new File(path);
        dict_set_int("isFileOrDirectoryExist", "ret", file.exists() ? 1 : 0);
    }
    
    public static void getDownloadedInterExpList() {
    	// Lists only subdirectories of the download directory, each followed by one space.
    	// Directories a and b give "a b " in the order listFiles returns them, and no directories
    	// gives "".
    	String ret = "";
        File dir = new File(ResumableDownloadManager.getInstance().getDownloadDir());
        File[] dirs = dir.listFiles();
        for (File file : dirs) {
        	if (file.isDirectory()) {
        		ret += file.getName() + " ";
        	}
        }
        dict_set_string("getDownloadedInterExpList", "ret", ret);
    }
    
    //选择图片相关
    public static void choosePicture() {
    	runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.choosePicture();
            }
        });
    }

    public static void onChoosePictureComplete(final int result, final String filePath) {
    	mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
                dict_set_int("onChoosePictureComplete", "result", result);
                dict_set_string("onChoosePictureComplete", "path", filePath);
                call_lua("NativeEvent.onChoosePictureComplete");
            }
        });
    }
    
    //发送意见到服务器API
    public static void sendFeedbackPicture() {
        final String url = dict_get_string("sendFeedbackPicture", "url");
        final String method = dict_get_string("sendFeedbackPicture", "method");
        final String filePath = dict_get_string("sendFeedbackPicture", "path");
        final String data = dict_get_string("sendFeedbackPicture", "data");
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.sendFeedbackPicture(url, method, data, filePath);
            }
        });
    }

    public static void onSendFeedbackPicComplete(final int result, final String desc) {
    	mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
                dict_set_int("onSendFeedbackPicComplete", "result", result);
                dict_set_string("onSendFeedbackPicComplete", "desc", desc);
                call_lua("NativeEvent.onSendFeedbackPicComplete");
            }
        });
    }
    
    //从图片中识别二维码
    public static void parseQRCodePicture() {
    	final String filePath = dict_get_string("parseQRCodePicture", "path");
        runOnUIThread(false, new Runnable() {
            public void run() {
                // The QR parse runs inside the posted task. A null result is reported as success 0
                // with an empty string; any text is success 1.
                String text = SDTools.parseQRCode(filePath);
                onParseQRCodePicComplete(text == null ? 0 : 1, text == null ? "" : text);
            }
        });
    }

    public static void onParseQRCodePicComplete(final int success, final String result) {
    	mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
                dict_set_int("onParseQRCodePicComplete", "success", success);
                dict_set_string("onParseQRCodePicComplete", "result", result);
                call_lua("NativeEvent.onParseQRCodePicComplete");
            }
        });
    }
    
    public static void onSaveInstanceState() {
    	mActivity.runOnLuaThread(new Runnable() {
   		 public void run()
            {
           	 	call_lua("NativeEvent.onSaveInstanceState");
            }
    	 });
    }
    
    //合成分享图
    public static void composeSharePic () {
        final int type = dict_get_int("composeSharePic", "type", 0);
        // The head picture path from Lua is relative and is appended to mImagePath as it is, with
        // no separator added.
        final String headPicPath = mActivity.mImagePath + dict_get_string("composeSharePic", "headPicPath");
        final Bundle bundle = new Bundle();
        // Type 0 sends coins and multiplier, type 1 sends rank (default 1), and any other type
        // sends an empty bundle. Only the fields for the chosen type are read from Lua.
        switch(type) {
        case 0:
        	String coins = dict_get_string("composeSharePic", "coins");
        	int multiplier = dict_get_int("composeSharePic", "multiplier", 0);
        	bundle.putString("coins", coins);
        	bundle.putInt("multiplier", multiplier);
			break;
		case 1:
        	int rank = dict_get_int("composeSharePic", "rank", 1);
        	bundle.putInt("rank", rank);
			break;
        }
    	runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.composeSharePic(type, headPicPath, bundle);
            }
        });
    }

    public static void onComposeSharePicComplete(final String filePath) {
    	mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
                dict_set_string("onComposeSharePicComplete", "filePath", filePath);
                call_lua("NativeEvent.onComposeSharePicComplete");
            }
        });
    }

    public static void shareToQQ() {
        final String title = dict_get_string("shareToQQ", "title");
        final String summary = dict_get_string("shareToQQ", "summary");
        final String targetUrl = dict_get_string("shareToQQ", "targetUrl");
        // The image path from Lua is appended to mImagePath, like the other share methods here;
        // only the image path is prefixed, not the URL.
        final String imageLocalUrl = mActivity.mImagePath + dict_get_string("shareToQQ", "imgLocalUrl");
        Log.d("Tobias", "Tobias: title = " + title);
        Log.d("Tobias", "Tobias: summary = " + summary);
        Log.d("Tobias", "Tobias: targetUrl = " + targetUrl);
        Log.d("Tobias", "Tobias: imageLocalUrl = " + imageLocalUrl);
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.shareToQQ(title, summary, targetUrl, imageLocalUrl);
            }
        });
    }
    
    public static void shareToQzone() {
        final String title = dict_get_string("shareToQzone", "title");
        final String imageLocalUrl = mActivity.mImagePath + dict_get_string("shareToQzone", "imgLocalUrl");
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.shareToQzone(title, imageLocalUrl);
            }
        });
    }
    
    public static void shareToWeixin() {
        final String appid = dict_get_string("shareToWeixin", "appid");
        final int type = dict_get_int("shareToWeixin", "type", 0);
        final String text = dict_get_string("shareToWeixin", "text");
        final String imgPath = mActivity.mImagePath + dict_get_string("shareToWeixin", "imgPath");
        final String webpageUrl= dict_get_string("shareToWeixin", "webpageUrl");
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.shareToWeixin(appid, type, text, imgPath, webpageUrl);
            }
        });
    }
    
    /**
     * Same fields as shareToWeixin, but read from its own table, so both shares can be set up
     * without clashing.
     */
    public static void shareToWeixinTimeline() {
        final String appid = dict_get_string("shareToWeixinTimeline", "appid");
        final int type = dict_get_int("shareToWeixinTimeline", "type", 0);
        final String text = dict_get_string("shareToWeixinTimeline", "text");
        final String imgPath = mActivity.mImagePath + dict_get_string("shareToWeixinTimeline", "imgPath");
        final String webpageUrl= dict_get_string("shareToWeixinTimeline", "webpageUrl");
        Log.d("Tobias", "Tobias: appid = " + appid);
        Log.d("Tobias", "Tobias: type = " + type);
        Log.d("Tobias", "Tobias: text = " + text);
        Log.d("Tobias", "Tobias: imgPath = " + imgPath);
        Log.d("Tobias", "Tobias: webpageUrl = " + webpageUrl);
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.shareToWeixinTimeline(appid, type, text, imgPath, webpageUrl);
            }
        });
    }
    
    public static void shareToWeibo() {
        final String text = dict_get_string("shareToWeibo", "text");
        final String imgPath = mActivity.mImagePath + dict_get_string("shareToWeibo", "imgPath");
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.shareToWeibo(text, imgPath);
            }
        });
    }
    
    public static void shareToRenRen() {
        final String text = dict_get_string("shareToRenRen", "text");
        final String imgPath = mActivity.mImagePath + dict_get_string("shareToRenRen", "imgPath");
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.shareToRenRen(text, imgPath);
            }
        });
    }

    /**
     * One callback serves every share* method; Lua gets only the result code and can't tell which
     * target produced it.
     */
    public static void onShareResult(final int result) {
    	mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
                dict_set_int("onShareResult", "result", result);
                call_lua("NativeEvent.onShareResult");
            }
        });
    }
    
    public static void isCheckZFBInstalled() {
        final String packageName = dict_get_string("isCheckZFBInstalled", "packageName");
        final String startVersion = dict_get_string("isCheckZFBInstalled", "startVersion");
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.isCheckZFBInstalled(packageName, startVersion);
            }
        });
    }

    public static void onIsCheckZFBInstalled(final boolean installed) {
    	mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
                dict_set_int("onIsCheckZFBInstalled", "installed", installed ? 1 : 0);
                call_lua("NativeEvent.onIsCheckZFBInstalled");
            }
        });
    }
    /**
     * The check runs on the UI thread, and the answer reaches Lua later through
     * onIsPackageInstalled, not as a return value.
     */
    public static void isPackageInstalled() {
        final String packageName = dict_get_string("isPackageInstalled", "packageName");
        final String startVersion = dict_get_string("isPackageInstalled", "startVersion");
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.isPackageInstalled(packageName, startVersion);
            }
        });
    }
    public static void onIsPackageInstalled(final boolean installed) {
        mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
                dict_set_int("onIsPackageInstalled", "installed", installed ? 1 : 0);
                call_lua("NativeEvent.onIsPackageInstalled");
            }
        });
    }
    /**
     * Unlike the other install checks, this one queries on the calling thread, passing null as the
     * version, and at once queues the Lua callback with the answer.
     */
    public static void isInastalledPhoneQQ() {
        // The QQ app counts at any version.
        onIsInastalledPhoneQQ(Utility.instance.isInstalled("com.tencent.mobileqq", null));
    }
    
    public static void onIsInastalledPhoneQQ(final boolean installed) {
    	mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
                // The table name here is spelled "onIsInstalledPhoneQQ", unlike the method name,
                // so Lua must read that spelling.
                dict_set_int("onIsInstalledPhoneQQ", "installed", installed ? 1 : 0);
                System.out.println("java 回调 onIsInastalledPhoneQQ ===== " + (installed?1:0));
                call_lua("NativeEvent.onIsInstalledPhoneQQ");
            }
        });
    }
    
    public static void unzipFile() {
        final String srcPath = dict_get_string("unzipFile", "srcPath");
        final String destPath = dict_get_string("unzipFile", "destPath");
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.unzipFile(srcPath, destPath);
            }
        });
    }

    public static void onUnzipFileComplete(final String srcPath, final int result)
    {
        mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
                dict_set_string("onUnzipFileComplete", "srcPath", srcPath);
                dict_set_int("onUnzipFileComplete", "result", result);
                call_lua("NativeEvent.onUnzipFileComplete");
            }
        });
    }

    public static void GetIPAddress() {
    	String ipaddress = Utility.GetIPAddress();
        if (null == ipaddress) {
        	ipaddress = "0.0.0.0";
        }
        dict_set_string("GetIPAddress", "ipaddress", ipaddress);
    }
    
    public static void GetBGDPChannel() {
    	// Starts as "", which stays if the lookup throws; a null metadata block ends up here too.
    	// If the metadata exists but has no BGDP_CHANNEL key, getString gives null and null is
    	// written.
    	String channel = "";
    	try { 
	       ApplicationInfo appInfo = mActivity.getPackageManager()
	      .getApplicationInfo(mActivity.getPackageName(), 
	       PackageManager.GET_META_DATA); 
	       channel= appInfo.metaData.getString("BGDP_CHANNEL"); 
	      } catch (Exception e) { 
	            e.printStackTrace();
	      }
	        dict_set_string("GetBGDPChannel", "channelid", channel);
    }
    
    public static void copyTextToClipBoard() {
        final String clipText = dict_get_string("copyTextToClipBoard", "clipText");
        runOnUIThread(false, new Runnable() {
            public void run() {
        		try {
        			Log.d("Marlow","clipText is:"+clipText);
                    // Uses the older android.text.ClipboardManager type for the clipboard service;
                    // any failure is logged, and nothing is reported to Lua.
                    android.text.ClipboardManager clip = (android.text.ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(clipText);
        		} catch (Exception e) {
        			e.printStackTrace();
     		   }
           }
        });
    }
    
    public static void GetClientId(){
    	// Stays "" when there is no activity or the push SDK has no client id yet, so Lua always
    	// gets a string.
    	String clientid = null;
		if(mActivity != null){
			clientid = PushManager.getInstance().getClientid(mActivity);			
			Log.i("GAMEAPP","push clientid = "+clientid);		
		}
		if(clientid == null)clientid = "";		
		dict_set_string("GetuiPush", "clientid", clientid);	
	}
	
    /**
     * 获取ruleid,以及设置ruleid
     */
    public static void GetRuleId(){		
		// Read-once value: the stored rule id is returned and at once reset to 0 with a
		// synchronous commit, so a second call gives 0 until something stores a new id.
		SharedPreferences settings = mActivity.getSharedPreferences("GetuiPush", 0);
		int ruleid = settings.getInt("ruleid", 0);
		SharedPreferences.Editor e = settings.edit();
		e.putInt("ruleid", 0).commit();
		dict_set_int("GetuiPush", "ruleid", ruleid);
	}
    public static void getAppId () {
        dict_set_string("parsechannel","appid",mActivity.getAppID());
    }
    public static void getAppKey () {
        dict_set_string("parsechannel","appkey",mActivity.getAppKEY());
    }
    public static void updateReplaceVersion(){
    	String uri = dict_get_string("replaceVersion", "replaceUri");
    	Log.d("Marlow","updateReplaceVersion uri is:"+uri);
    	Utility.updateReplaceVersion(AppActivity.mActivity, uri);
    }
    /**
     * noSdcard is 0 only when the state is exactly MEDIA_MOUNTED; read-only mounts and every other
     * state report 1.
     */
    public static void isSdcardCanWrite(){
		String sdcardStatus = Environment.getExternalStorageState();
		if (!sdcardStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sdcard是否可用
			dict_set_int("sdcard", "noSdcard", 1);
		}else {
			dict_set_int("sdcard", "noSdcard", 0);
		}
    }
    public static void getInternalUpdatePathForLua(){
		SystemInfo.getInternalUpdatePathForLua(AppActivity.mActivity);
    }
    
    public static void PatchUpdateDir(){
		PatchUpdateDir.createDir();
    }
    
    public static void MergeNewApk(){
		// A fresh ApkMerge is made for each call; the paths it merges are not read from the
		// dictionary here.
		ApkMerge mApkMerge = new ApkMerge();
		mApkMerge.Execute();
    } 
    
	public static void PatchApkInstall(){
		// The new package path comes from the patchUpdate table that Lua fills.
		String newApkPath = dict_get_string("patchUpdate", "newApkPath");
		ApkInstall apkInstall = new ApkInstall();
		apkInstall.startInstall(newApkPath);
    } 
    
    
    public static void VerifyMD5(){	
		MD5Util.startVerify();
    }
    public static void webviewPayResponseCallback(){
        	// All four values are read on the Lua thread and captured, so the UI task sends back
        	// exactly what Lua passed for this web view handle.
        	final int handle = dict_get_int("webviewPayResponseCallback", "handle", 0);
            final String result = dict_get_string("webviewPayResponseCallback", "result");
            final String orderid = dict_get_string("webviewPayResponseCallback", "orderid");
            final String msg = dict_get_string("webviewPayResponseCallback", "msg");
            
            runOnUIThread(false, new Runnable(){
            	public void run(){
            		Utility.instance.webviewPayResponseCallback(handle,result,orderid,msg);
            	}
            });
    }

    /**
     * Called from native code with a JSON or text payload; the payload is stored and the Lua
     * callback fired together on the Lua thread.
     */
    public static void bindAlipayIDWithLanveriaID(final String data){
        mActivity.runOnLuaThread(new Runnable()
        {
            public void run()
            {
                dict_set_string("bindAlipayIDWithLanveriaID", "data", data);
                call_lua("NativeEvent.bindAlipayIDWithLanveriaID");
            }
        });
    }

    public static void goBackToAlipayApp() {
            runOnUIThread(false, new Runnable() {
                public void run() {
                    Utility.instance.goBackToAlipayApp();
                }
            });
    }

    public static void showToast(){
    	final String text = dict_get_string("ShowToast", "text");
    	// Posts through Activity.runOnUiThread rather than the activity handler; the text is read
    	// from Lua before the post.
    	mActivity.runOnUiThread(new Runnable(){
    		public void run(){
    			UtilTool.showToast(text);
    		}
    	});
    }

    public static  void HuaweiLogin(){
        runOnUIThread(false, new Runnable() {
            public void run() {
                Utility.instance.huaweiLogin();
            }
        });
    }
    
    public static void startPayCenter() {
    	// The method name and the raw JSON are passed to the pay center as they are; IapCenter
    	// picks the channel.
    	String pay_method = dict_get_string("PayCenter", "pay_method");
    	String json_data = dict_get_string("PayCenter", "json_data");
    	IapCenter.getInstance().pay(pay_method, json_data);
    }

    public static void startLogin() {
    	String login_method = dict_get_string("LoginCenter", "login_method");
    	// Only is_change_account == 1 switches account; any other value, or a missing one, does a
    	// normal login. Both paths pass null as the second argument.
    	int is_change_account =  dict_get_int("LoginCenter", "is_change_account", 0);
    	if ( is_change_account == 1 ) {
    		LoginCenter.getInstance().changeAccount(login_method, null);
    	}else {
    		LoginCenter.getInstance().login(login_method, null);
    	}
    }
    public static void startLogout() {
    	String login_method = dict_get_string("LoginCenter", "login_method");
    	LoginCenter.getInstance().logout(login_method);
    }
    public static void startChangeAccount() {
    	String login_method = dict_get_string("LoginCenter", "login_method");
    	LoginCenter.getInstance().changeAccount(login_method, null);
    }
    public static void showFlowWindow() {
        LoginCenter.getInstance().showFlowWindow();
    }
    public static void hideFlowWindow() {
    	LoginCenter.getInstance().hideFlowWindow();
    }
    public static void LenovoLogin(){
        runOnUIThread(false, new Runnable() {
            public void run() {
            	LoginPlateform.instance.lenovoLogin();      
            }
        });
    }
     public static void Qihoo360login(){
        // The key and secret JSON is stored under Qihoo360login for later reading; the login call
        // below takes no arguments and doesn't read it itself.
        String data = String.format("{\"appKey\":\"%s\",\"appSecret\":\"%s\"}",
                AppGame.Qihoo360AppKey,AppGame.Qihoo360Secret);
        dict_set_string("Qihoo360login", "Qihoo360login", data);
        runOnUIThread (false , new Runnable() {
            public void run(){
                LoginPlateform.instance.qihu360Login();
                
            }
        });
     }
     
     public static void startQihu360Pay(){
    	System.out.println("LuaEvent.startQihu360Pay");
		String data = dict_get_string("IAPPayInfo", "json_data");
    	System.out.println(data);
		dict_set_string("IAPPayInfo", "IAPPayInfo", data);
    	LuaEvent.sendMessage("IAPPayInfo", HandMachine.HANDLER_QIHU360_PAY);
     }
	 public static void showInnerMessage() {
	 	// The package details are collected and the dialog shown inside the UI task, because an
	 	// AlertDialog has to be built and shown on the UI thread.
	 	mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AppActivity ctx = mActivity;
		        StringBuilder sb = new StringBuilder();
		        PackageManager pm = ctx.getPackageManager();
		        PackageInfo pkgInfo = null;
		        try {
					pkgInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
		        
		        // pkgInfo is used here whether or not getPackageInfo succeeded above.
		        sb.append("verionName:").append(pkgInfo.versionName).append("\n");
		        sb.append("versionCode:").append(pkgInfo.versionCode).append("\n");
		        sb.append("packageName:").append(pkgInfo.packageName).append("\n");
		        sb.append("appid:").append(ctx.getAppID()).append("\n");
	            sb.append("appkey:").append(ctx.getAppKEY()).append("\n");
		        sb.append("deviceno:").append(SimUtil.getDeviceId()).append("\n");
		        sb.append("mac:").append(SimUtil.getLocalMacAddress()).append("\n");
		        sb.append("simtype:").append(SimUtil.getSimType()).append("\n");
		        sb.append("imsi:").append(SimUtil.getIMSI()).append("\n");
		        sb.append("woChannel:").append(getWoChannelId()).append("\n");
		        sb.append("egameChannel:").append(getEgameChannelId()).append("\n");
		        String msg = sb.toString();
				new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton("子道鸟", null).show();
			}
		});
     }

     public static void isCMCCMusicEnable(){
         // The message carries no data; the handler code alone says what is asked.
         sendMessage(HandMachine.HANDLER_IS_CMCC_MUSIC_ENABLE,null);
     }

	public static void dispatchEvent() {
		String event = dict_get_string("DispatchEvent", "event");
		String param = dict_get_string("DispatchEvent", "param");
		// A null event name is ignored; param is passed on even when null.
		if (event != null) {
			EventCenter.getInstance().dispatchEvent(event, param);
		}
	}
}
