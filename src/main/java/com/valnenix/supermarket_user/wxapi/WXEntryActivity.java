/*
 * Takes all WeChat callback handling from Umeng's WXCallbackActivity and adds nothing.
 */
package com.valnenix.supermarket_user.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
