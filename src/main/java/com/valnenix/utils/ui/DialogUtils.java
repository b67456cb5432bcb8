/*
 * Lets a background thread show a short toast by posting it to a handler; the call returns at
 * once, and the toast appears when the handler's thread runs it.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * 提示信息
 */
public class DialogUtils {

    /**
     * 在工作线程里调用：经 handler 回到界面线程显示一条短提示，不等待
     */
    public static void showPopMsgInHandleThread(final Context context, Handler handler, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
