// Stand-in for the Tencent Open SDK (QQ Connect), which is not available to this build.

package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener
{
    void onError(UiError error);

    void onComplete(JSONObject response);

    void onCancel();
}
