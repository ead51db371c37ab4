package com.chuanglan.shanyan_sdk.listener;

/** Stand-in for the Shanyan one-key login SDK's callback for opening its authorisation page. */
public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
