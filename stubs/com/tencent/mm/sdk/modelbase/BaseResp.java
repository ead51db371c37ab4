package com.tencent.mm.sdk.modelbase;

/** Stand-in for the old WeChat SDK's answer from WeChat, with its error codes. */
public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}
