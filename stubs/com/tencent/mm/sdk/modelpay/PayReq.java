package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Stand-in for the old WeChat SDK's payment request for an order made on the app's server. */
public class PayReq extends BaseReq {
    public String appId;
    public String prepayId;
}
