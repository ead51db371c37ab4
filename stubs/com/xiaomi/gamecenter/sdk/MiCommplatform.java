package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

/**
 * Stand-in for the Mi game-center SDK (sign-in and billing, not served): it keeps the app info it
 * was initialised with and answers every login and payment at once. Payments answer unpaid
 * (cancelled) and logins answer not logged in, unless a test's own call sets another answer.
 */
public class MiCommplatform {
    /** The SDK's code for a payment the user cancelled. */
    public static final int PAY_CANCELLED = -18004;
    /** The SDK's code for a login that did not happen. */
    public static final int LOGIN_FAILED = -102;

    private static MiCommplatform instance;

    private MiAppInfo appInfo;
    private int loginCode = LOGIN_FAILED;
    private MiAccountInfo account;
    private int payCode = PAY_CANCELLED;

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        getInstance().appInfo = appInfo;
        listener.finishInitProcess(0, "init");
    }

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public MiAppInfo getAppInfo() {
        return appInfo;
    }

    public void setToastDisplay(boolean display) {
    }

    /** For tests only: what the next logins answer. */
    public void setLoginResult(int code, MiAccountInfo account) {
        this.loginCode = code;
        this.account = account;
    }

    /** For tests only: what the next payments answer. */
    public void setPayResult(int code) {
        this.payCode = code;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener, int type, String channel, String extra) {
        // Answers at once without any page; the Mi SDK shows its login first and answers later.
        listener.finishLoginProcess(loginCode, account);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        listener.finishPayProcess(payCode, buyInfo.getCpOrderId());
    }
}
