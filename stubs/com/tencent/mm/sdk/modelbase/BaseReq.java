package com.tencent.mm.sdk.modelbase;

/** Stand-in for the old WeChat SDK's request to WeChat. */
public abstract class BaseReq {
}
