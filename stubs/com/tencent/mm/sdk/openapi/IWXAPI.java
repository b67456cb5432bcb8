/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI (not served by any registry): the app's handle
 * on WeChat, made by WXAPIFactory.createWXAPI.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Sends a request; a pay request is answered later at <app package>.wxapi.WXPayEntryActivity. */
    boolean sendReq(BaseReq req);

    /** Turns an answer Intent into a call of handler.onResp; false if the Intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
