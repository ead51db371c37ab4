package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's payment (billing, not served): an order answers unpaid (6001, user
 * cancelled) and a missing order fails (4000).
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        // Opens no payment page, unlike Alipay.
        result.put("resultStatus", TextUtils.isEmpty(orderInfo) ? "4000" : "6001");
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
