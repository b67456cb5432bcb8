/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseReq (not served by any registry): a request to
 * WeChat; getType() tells which kind (5 = pay).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public abstract int getType();
}
