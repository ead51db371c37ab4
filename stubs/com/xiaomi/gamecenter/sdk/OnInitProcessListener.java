package com.xiaomi.gamecenter.sdk;

/** Stand-in for the Mi game-center SDK's init callback. */
public interface OnInitProcessListener {
    void finishInitProcess(int code, String message);
}
