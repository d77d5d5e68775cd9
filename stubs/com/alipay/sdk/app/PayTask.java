/*
 * Stand-in for Alipay's SDK. Payment is a billing service and is not rebuilt here: payV2 always
 * answers unpaid, resultStatus 4000 (payment failed) with a memo that says why.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /**
     * The activity is ignored here; Alipay's PayTask shows its payment screens over it.
     */
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "stand-in: no payment service, nothing was paid");
        return result;
    }
}
