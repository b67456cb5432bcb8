/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPIEventHandler (not served by any registry): told
 * by IWXAPI.handleIntent of the request or answer an Intent from WeChat carries.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
