/*
 * Activity that WeChat's SDK opens with a payment answer. onCreate passes the intent to the WeChat
 * API, which calls onResp on this activity, and then the activity finishes. Requests are ignored.
 */
package com.elrotro.pinyin.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.elrotro.mgarden.pay.core.PaymentLauncher;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Where WeChat answers a payment: hands the result on as a payment result and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, PaymentLauncher.WECHAT_APP_ID).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any code other than ERR_OK, a user cancel included, is reported as a failed payment.
        PaymentLauncher.onPayResult(resp.errCode == BaseResp.ErrCode.ERR_OK);
    }
}
