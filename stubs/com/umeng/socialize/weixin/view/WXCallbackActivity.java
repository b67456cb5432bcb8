/*
 * Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity (not served by any registry):
 * the screen WeChat calls back after a share. Sharing goes through the system share chooser
 * here (see ShareAction), so no answer ever arrives: the screen just closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
