// Stand-in for the China Mobile MM purchase SDK, which is not available to this build.

package mm.purchasesdk;

import android.content.Context;

public class Purchase
{
    private static Purchase instance;

    public static Purchase getInstance()
    {
        if (instance == null)
            instance = new Purchase();
        return instance;
    }

    public void setAppInfo(String appId, String appKey)
    {
    }

    public void init(Context context, OnPurchaseListener listener)
    {
    }

    public void order(Context context, String paycode, int quantity, String tradeId, boolean flag, OnPurchaseListener listener)
    {
    }
}
