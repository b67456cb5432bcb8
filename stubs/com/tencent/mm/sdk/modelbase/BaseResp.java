/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseResp (not served by any registry): WeChat's
 * answer to a request; getType() is the request's kind (5 = pay), errCode its outcome.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    public abstract int getType();
}
