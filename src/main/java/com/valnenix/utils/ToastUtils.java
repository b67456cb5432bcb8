package com.valnenix.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息：成功的提示短时显示，失败的提示显示得久一些
 */
public class ToastUtils {

    /**
     * flag true gives LENGTH_SHORT, false gives LENGTH_LONG; the toast is shown straight away.
     */
    public static void show(Context context, String msg, boolean flag) {
        Toast.makeText(context, msg, flag ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
