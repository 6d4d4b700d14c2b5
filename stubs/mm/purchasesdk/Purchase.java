// Stand-in for the China Mobile MM purchase SDK, which is not available to this build: every order
// is answered unpaid unless a test has set the result of the next order with setNextResult.

package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase
{
    /** The answer to an order that nobody paid: a failure code. */
    public static final int UNPAID = -1;

    private static Purchase instance;
    private int nextResult = UNPAID;

    public static Purchase getInstance()
    {
        if (instance == null)
            instance = new Purchase();
        return instance;
    }

    /**
     * The billing code that the next order is answered with; later orders are unpaid again.
     */
    public void setNextResult(int code)
    {
        nextResult = code;
    }

    public void setAppInfo(String appId, String appKey)
    {
    }

    /**
     * Starts with no paid result pending.
     */
    public void init(Context context, OnPurchaseListener listener)
    {
        nextResult = UNPAID;
    }

    public void order(Context context, String paycode, int quantity, String tradeId, boolean flag, OnPurchaseListener listener)
    {
        int code = nextResult;
        nextResult = UNPAID;
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("Paycode", paycode);
        result.put("TradeID", tradeId);
        listener.onBillingFinish(code, result);
    }
}
