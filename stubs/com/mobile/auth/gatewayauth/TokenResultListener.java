package com.mobile.auth.gatewayauth;

/** Stand-in for the gateway phone-number auth SDK's callback: each answer is a TokenRet as JSON. */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
