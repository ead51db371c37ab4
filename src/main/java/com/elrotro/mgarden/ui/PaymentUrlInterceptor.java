/*
 * Catches payment links opened in a web view and, on Xiaomi devices, starts Xiaomi payment with
 * the link's query parameters, returning true so the caller stops handling that URL. Any other URL
 * or device, or an error, returns false.
 */
package com.elrotro.mgarden.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.pay.core.PaymentLauncher;
import com.elrotro.mgarden.ui.base.BaseActivity;
import com.elrotro.mgarden.utils.DeviceUtils;
import com.elrotro.mgarden.utils.PreferenceUtils;

import java.util.HashMap;

public class PaymentUrlInterceptor implements UrlInterceptor {

    @Override
    public boolean handleUrl(BaseActivity activity, WebView view, Uri uri) {
        // 拦截支付链接
        try {
            if ((TextUtils.equals(uri.getScheme(), "elrotro")
                    && TextUtils.equals(uri.getHost(), "com.elrotro")
                    && TextUtils.equals(uri.getPath(), "/link/payment"))
                    || (uri.getScheme().equals("intent")
                    && uri.getHost().equals("com.elrotro.pay"))) {

                    HashMap<String, String> params = new HashMap<>();
                    // Each query name maps to its first value.
                    for (String query : uri.getQueryParameterNames()) {
                        params.put(query, uri.getQueryParameter(query));
                    }

                    // When both are present good_id replaces kernelId, so kernelId=1&good_id=7
                    // pays for 7.
                    if (params.containsKey("kernelId") && params.containsKey("good_id")) {
                        params.put("kernelId", params.get("good_id"));
                    }

                    // A matching link on another device, or with isDisableXiaomiPay=true, falls
                    // through and returns false.
                    if (DeviceUtils.isXiaomiDevice(MGardenApplication.instance)
                            && !"true".equalsIgnoreCase(params.get("isDisableXiaomiPay"))) {
                        PaymentLauncher.payByXiaomi(activity, params);

                        // A missing kernelId is stored as an empty string.
                        PreferenceUtils.putString(MGardenApplication.instance, "SP_CURRENT_PAY_GOODS_ID", params.get("kernelId")  == null ? "" : params.get("kernelId"));
                        return true;
                    }

            }
        } catch (Exception ignore) {}
        return false;
    }
}
