package com.elrotro.mgarden.pay.core;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.elrotro.mgarden.network.HttpRequests;
import com.elrotro.mgarden.network.ResponseCallback;
import com.elrotro.mgarden.placeholder.EventBusHelper;
import com.elrotro.mgarden.placeholder.PayResultEvent;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.common.AppUtils;
import com.elrotro.xiaomi.PayManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * Starts a payment by Xiaomi, WeChat or Alipay; each result is posted as a PayResultEvent, and a paid
 * one is also told to AppUtils' observers.
 */
public class PaymentLauncher {

    /**
     * Used both to register with WeChat and as appId in each request.
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    static final String ORDER_URL = "https://api.example:443/myt_pay/payAction_createOrder.do";

    /**
     * Held here because PayManager keeps its listeners only weakly.
     */
    private static final OnPayProcessListener xiaomiListener = new OnPayProcessListener() {
        @Override
        public void finishPayProcess(int code, String message) {
            // Only code 0 counts as paid; every other code counts as unpaid.
            onPayResult(code == 0);
        }
    };

    private interface OrderCallback {
        void onOrder(JSONObject info);
    }

    /**
     * Pays for the goods named by params' kernelId through the Mi SDK.
     */
    public static void payByXiaomi(Activity activity, Map<String, String> params) {
        MiBuyInfo buyInfo = new MiBuyInfo();
        // A new random order id is made for each payment.
        buyInfo.setCpOrderId(UUID.randomUUID().toString());
        buyInfo.setProductCode(params.get("kernelId"));
        buyInfo.setQuantity(1);
        PayManager payManager = PayManager.getInstance(activity);
        // PayManager keeps listeners after a result; one registration means one result per payment.
        payManager.removeListener(xiaomiListener);
        payManager.pay(activity, buyInfo, xiaomiListener);
    }

    /**
     * Orders on the app's server, then pays through WeChat, which answers in WXPayEntryActivity.
     */
    public static void payByWechat(final Activity activity, Map<String, String> params) {
        order(params, new OrderCallback() {
            @Override
            public void onOrder(JSONObject info) {
                IWXAPI api = WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID);
                api.registerApp(WECHAT_APP_ID);
                PayReq req = new PayReq();
                req.appId = WECHAT_APP_ID;
                // The prepay id is the server's orderId field.
                req.prepayId = info.getString("orderId");
                // false means the request did not reach WeChat, so the payment is reported as
                // unpaid at once. Otherwise the answer arrives later.
                if (!api.sendReq(req)) {
                    onPayResult(false);
                }
            }
        });
    }

    /**
     * Orders on the app's server, then pays through Alipay.
     */
    public static void payByAlipay(final Activity activity, Map<String, String> params) {
        order(params, new OrderCallback() {
            @Override
            public void onOrder(final JSONObject info) {
                // PayTask waits for Alipay's answer, so it must not run on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // true asks Alipay to show its own loading view while payV2 blocks.
                        final Map<String, String> result = new PayTask(activity).payV2(info.getString("orderInfo"), true);
                        // Back on the main thread before posting, because the bus accepts posts
                        // only there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only resultStatus "9000" counts as paid. Every other status, or
                                // a missing one, is unpaid.
                                onPayResult("9000".equals(result.get("resultStatus")));
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Must run on the main thread, since the bus enforces it. Observers are told only of paid
     * results.
     */
    public static void onPayResult(boolean paid) {
        EventBusHelper.post(new PayResultEvent(paid ? PayResultEvent.PAID : PayResultEvent.UNPAID));
        if (paid) {
            AppUtils.getInstance().notifyObservers();
        }
    }

    private static void order(Map<String, String> params, final OrderCallback callback) {
        // ResponseCallback delivers on the main thread, so onOrder and the toasts run there.
        HttpRequests.post(ORDER_URL, params, new ResponseCallback<JSONObject>(JSONObject.class) {
            @Override
            public void onSuccess(JSONObject answer) {
                // Result 1 carries the order in info. Otherwise the server's description is shown
                // and the payment is reported as unpaid.
                if (answer.getIntValue("result") == 1) {
                    callback.onOrder(answer.getJSONObject("info"));
                } else {
                    ToastUtils.showToast(answer.getString("description"));
                    onPayResult(false);
                }
            }

            @Override
            public void onFailure(IOException e) {
                // On a network or parse failure the payment is also reported as unpaid, so every
                // attempt ends with one event.
                ToastUtils.showToast("网络异常，请稍后重试");
                onPayResult(false);
            }
        });
    }
}
