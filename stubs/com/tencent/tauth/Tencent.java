// Stand-in for the Tencent Open SDK (QQ Connect), which is not available to this build: it signs in
// the QQ account that a test has set with setAccount, and otherwise fails as a phone with no account.

package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.open.NetworkUnavailableException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent
{
    private static String openid, accessToken;
    private static JSONObject userInfo;

    /**
     * The account that the next sign-in gives and the reply that its user-info request gets; a null
     * openid means no account, a null reply means the request fails.
     */
    public static void setAccount(String openid, String accessToken, JSONObject userInfo)
    {
        Tencent.openid = openid;
        Tencent.accessToken = accessToken;
        Tencent.userInfo = userInfo;
    }

    /**
     * A new instance starts with no account.
     */
    public static Tencent createInstance(String appId, Context context)
    {
        setAccount(null, null, null);
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener)
    {
        if (openid == null)
        {
            listener.onError(new UiError("no QQ account"));
            return -1;
        }
        Map<String, String> values = new HashMap<String, String>();
        values.put("openid", openid);
        values.put("access_token", accessToken);
        listener.onComplete(new JSONObject(values));
        return 0;
    }

    /**
     * Answers on the caller's thread and ignores graphPath, params and httpMethod, so every
     * request gets the same set reply, unlike the Tencent SDK, which sends the request to that
     * graph path and answers later.
     */
    public void requestAsync(String graphPath, Bundle params, String httpMethod, IRequestListener listener, Object state)
    {
        if (userInfo == null)
        {
            listener.onNetworkUnavailableException(new NetworkUnavailableException(), state);
        }
        else
        {
            listener.onComplete(userInfo, state);
        }
    }

    /**
     * Sign-in answers at once, so no result is ever pending here.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    /**
     * The stand-in keeps no session, so there is nothing to end.
     */
    public void logout(Context context)
    {
    }
}
