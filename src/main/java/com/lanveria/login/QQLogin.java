/*
 * Signs in to QQ through the Tencent SDK and registers with LoginCenter under the QQ key in init,
 * which must run before login. The first login call tries to reuse a result saved in
 * SharedPreferences. Otherwise it starts SDK authorization, whose activity result comes back
 * through a one-shot HandMachine listener. An openid and token then trigger an async profile
 * request that fills in the name, sex and icon. On success the combined JSON is saved and reported
 * to LoginCenter, and the progress dialog opened at the start is dismissed on both the success and
 * fail paths.
 */
package com.lanveria.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entry.guest.RandomName;
import com.lanveria.made.AppActivity;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin implements LoginInterface
{
	private static final String TAG = "QQLogin";
	private static QQLogin instance;
	public static final String APPID = "YOUR_QQ_APP_ID";
	/**
	 * Cleared at the end of the first login call, so saved credentials are tried at most once for
	 * the life of this instance.
	 */
	private boolean firstLogin = true;
	/**
	 * Reset at the start of each login, then filled from the saved result, the SDK login reply or
	 * the profile reply.
	 */
	private String name, icon, id, access_token;
	private int sex;
	private Tencent tencent;
	/**
	 * Bound to the looper of the thread that first calls getInstance. The progress dialog is shown
	 * and dismissed through it.
	 */
	private Handler handler;
	private ProgressDialog progress;

	private QQLogin()
	{
		handler = new Handler();
	}

	public static QQLogin getInstance()
	{
		if (instance == null)
		{
			instance = new QQLogin();
		}
		return instance;
	}

	public void init()
	{
		LoginCenter.getInstance().regist(LoginCenterConstants.LOGIN_QQ, this);
		// tencent stays null until this runs, and login and logout call it directly.
		tencent = Tencent.createInstance(APPID,
				AppActivity.mActivity.getApplicationContext());
	}

	public void login(String jsonData)
	{
		showProgress();
		// Clearing these first keeps a previous account's values out of this attempt's result.
		id = null;
		name = null;
		access_token = null;
		icon = null;
		sex = 0;
		// Short-circuit evaluation means loadLastLogin is only consulted on the first call.
		if (firstLogin && loadLastLogin())
		{
			onLoginSuccess();
		}
		else
		{
			// Registered before tencent.login so the authorization activity's result reaches
			// tencent.onActivityResult.
			addActivityResultListener();
			tencent.login(AppActivity.mActivity, SCOPE, loginListener);
		}
		firstLogin = false;
	}

	private void requestUserInfo()
	{
		tencent.requestAsync("user/get_simple_userinfo", null, "GET",
				userInfoListener, null);
	}

	/**
	 * Returns true only when the saved string parses and has non-empty sitemid and access_token.
	 * An absent or unparsable entry leaves json null and returns false.
	 */
	private boolean loadLastLogin()
	{
		boolean loggedIn = false;
		SharedPreferences sp = AppActivity.mActivity.getSharedPreferences(
				"saved_qq_login", Context.MODE_PRIVATE);
		String result = sp.getString("result", null);
		JSONObject json = null;
		try
		{
			json = new JSONObject(result);
		}
		catch (Exception e)
		{
		}
		if (json != null)
		{
			access_token = json.optString("access_token");
			name = json.optString("name");
			icon = json.optString("middle");
			id = json.optString("sitemid");
			sex = json.optInt("sex");
			if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(access_token))
			{
				loggedIn = true;
			}
		}
		return loggedIn;
	}

	private void onLoginSuccess()
	{
		// The keys written here are the ones loadLastLogin reads back, so the stored string serves
		// as the cached login next time.
		JsonUtil json = new JsonUtil();
		json.put("access_token", access_token);
		json.put("name", name);
		json.put("middle", icon);// 头像
		json.put("sitemid", id);// openid
		json.put("sex", sex);// 性别：0男,1女
		String result = json.toString();
		Log.d(TAG, "onLoginSuccess.sitemid:" + id);
		SharedPreferences sp = AppActivity.mActivity.getSharedPreferences(
				"saved_qq_login", Context.MODE_PRIVATE);
		// commit writes synchronously, so the result is on disk before LoginCenter reports
		// success.
		sp.edit().putString("result", result).commit();
		LoginCenter.getInstance().sendLoginSuccess(
				LoginCenterConstants.LOGIN_QQ, result);
		dismissProgress();
	}

	private void onLoginFail()
	{
		LoginCenter.getInstance()
				.sendLoginFail(LoginCenterConstants.LOGIN_QQ);
		dismissProgress();
	}

	private IUiListener loginListener = new IUiListener()
	{
		public void onError(UiError error)
		{
			Log.d(TAG, "loginListener.onError:" + error);
		}

		public void onComplete(JSONObject values)
		{
			// A null default makes a missing key give null, which routes to onLoginFail below.
			id = values.optString("openid", null);
			access_token = values.optString("access_token", null);
			Log.d(TAG, "loginListener.onComplete:" + id);
			if (id != null && access_token != null)
			{
				requestUserInfo();
			}
			else
			{
				onLoginFail();
			}
		}

		public void onCancel()
		{
		}
	};

	private IRequestListener userInfoListener = new IRequestListener()
	{
		public void onUnknowException(Exception exception, Object state)
		{
			Log.d(TAG, "userInfoListener.onUnknowException:" + exception);
			onLoginFail();
		}

		public void onSocketTimeoutException(SocketTimeoutException exception,
				Object state)
		{
			Log.d(TAG, "userInfoListener.onSocketTimeoutException:" + exception);
			onLoginFail();
		}

		public void onNetworkUnavailableException(
				NetworkUnavailableException exception, Object state)
		{
			Log.d(TAG, "userInfoListener.onNetworkUnavailableException:"
					+ exception);
			onLoginFail();
		}

		public void onMalformedURLException(MalformedURLException exception,
				Object state)
		{
			Log.d(TAG, "userInfoListener.onMalformedURLException:" + exception);
			onLoginFail();
		}

		public void onJSONException(JSONException exception, Object state)
		{
			Log.d(TAG, "userInfoListener.onJSONException:" + exception);
			onLoginFail();
		}

		public void onIOException(IOException exception, Object state)
		{
			Log.d(TAG, "userInfoListener.onIOException:" + exception);
			onLoginFail();
		}

		public void onHttpStatusException(HttpStatusException exception,
				Object state)
		{
			Log.d(TAG, "userInfoListener.onHttpStatusException:" + exception);
			onLoginFail();
		}

		public void onConnectTimeoutException(
				ConnectTimeoutException exception, Object state)
		{
			Log.d(TAG, "userInfoListener.onConnectTimeoutException:" + exception);
			onLoginFail();
		}

		public void onComplete(JSONObject response, Object state)
		{
			Log.d(TAG, "userInfoListener.onComplete:" + response);
			// A missing nickname gets a random name. Any gender other than exactly "女" maps to 0,
			// and a missing figureurl_2 becomes an empty icon.
			name = response.optString("nickname", RandomName.randomName(0));
			if (response.optString("gender", "男").equals("女"))
			{
				sex = 1;
			}
			else
			{
				sex = 0;
			}
			icon = response.optString("figureurl_2", "");
			onLoginSuccess();
		}
	};

	private static final String SCOPE = "get_simple_userinfo,m_me,add_share,add_topic,list_album,upload_pic,add_album";

	private void addActivityResultListener()
	{
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_APP_ACTIVITYRESULT,
				new HandMachine.EventFunc()
				{
					public void run(Object data)
					{
						// Removes listeners for this event first, so each authorization forwards
						// at most one activity result.
						removeActivityResultListener();
						Intent intent = (Intent) data;
						// The request and result codes come as extras on the forwarded Intent, not
						// as separate arguments.
						int requestCode = intent.getExtras().getInt(
								"onRequestCode");
						int resultCode = intent.getExtras()
								.getInt("onResultCode");
						tencent.onActivityResult(requestCode, resultCode,
								intent);
					}
				});
	}

	private void removeActivityResultListener()
	{
		HandMachine.getHandMachine().removeEventListeners(
				HandMachine.HANDLER_APP_ACTIVITYRESULT);
	}

	private void showProgress()
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				// Reuses a dialog that is still open. dismissProgress nulls it, so the next show
				// builds a new one.
				if (progress == null)
				{
					progress = new ProgressDialog(AppActivity.mActivity);
				}
				progress.setMessage("正在获取QQ授权");
				progress.show();
			}
		});
	}

	private void dismissProgress()
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				if (progress != null)
				{
					progress.dismiss();
				}
				progress = null;

			}
		});
	}

	/**
	 * Ends only the SDK session and leaves the saved result in preferences untouched.
	 */
	public void logout()
	{
		tencent.logout(AppActivity.mActivity);
	}

	/**
	 * jsonData is ignored, and login(null) is fine because login never reads its argument. After
	 * any earlier login, firstLogin is false, so this always goes through SDK authorization.
	 */
	@Override
	public void changeAccount(String jsonData)
	{
		logout();
		login(null);
	}
}
