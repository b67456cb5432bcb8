/*
 * Billing stand-in for com.alipay.sdk.app.PayTask of the Alipay SDK (not served by any
 * registry), with only the pay call the app makes. Alipay is not reached and nothing is ever
 * paid: payV2 always answers unpaid, resultStatus "6001" (the user cancelled).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Pays the signed order string; call it off the UI thread. Answers resultStatus, result, memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
