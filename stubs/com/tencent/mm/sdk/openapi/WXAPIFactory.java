package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the old WeChat SDK (billing, not served): WeChat counts as not installed, and a payment
 * it takes answers unpaid (cancelled) by starting the app's wxapi.WXPayEntryActivity, as WeChat does,
 * unless a test's own call sets otherwise. Only the payment last sent is answered, once; any other
 * intent is ignored.
 */
public class WXAPIFactory {
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String PREPAY_ID = "_wxapi_payresp_prepayid";

    private static boolean installed = false;
    private static int supportApi = 0;
    private static int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    /** The prepayId of the payment sent and not yet answered. */
    private static String pending;

    /** For tests only: whether WeChat is installed and the API level it supports. */
    public static void setWXApp(boolean isInstalled, int api) {
        installed = isInstalled;
        supportApi = api;
    }

    /** For tests only: what the next payments answer. */
    public static void setPayResult(int errCode) {
        payErrCode = errCode;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return installed;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public int getWXAppSupportAPI() {
                return installed ? supportApi : 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Only payments are sent here; the WeChat SDK also sends other requests, such as
                // sharing or login.
                if (!installed || !(req instanceof PayReq) || TextUtils.isEmpty(((PayReq) req).prepayId)) {
                    return false;
                }
                pending = ((PayReq) req).prepayId;
                context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(ERR_CODE, payErrCode).putExtra(PREPAY_ID, pending).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || pending == null || !pending.equals(intent.getStringExtra(PREPAY_ID))) {
                    return false;
                }
                pending = null;
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
