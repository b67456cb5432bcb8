/*
 * Stand-in for com.tencent.mm.sdk.modelpay.PayReq (not served by any registry): a WeChat Pay
 * request (type 5) carrying the signed order fields; the stand-in IWXAPI.sendReq answers it as
 * unpaid.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public int getType() {
        return 5;
    }
}
