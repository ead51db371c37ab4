package com.chuanglan.shanyan_sdk.listener;

/** Stand-in for the Shanyan one-key login SDK's login callback: 1000 carries the token in data. */
public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
