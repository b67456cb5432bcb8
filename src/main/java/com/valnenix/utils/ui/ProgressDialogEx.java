/*
 * Counts loading work so that one shared ProgressDialog stays up until every started load has
 * ended. Calls from worker threads post to the handler, so the count changes in order on that
 * thread, while close resets it directly from the UI thread.
 */
package com.valnenix.utils.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * 加载中对话框。工作线程经 handler 显示和关闭；几个线程同时加载时，最后一个结束才关闭。
 */
public class ProgressDialogEx {
    private Context mContext;
    private Handler mHandler;
    private ProgressDialog mDialog;
    // 正在加载的线程数，只在界面线程上改
    private int mCount = 0;

    public ProgressDialogEx(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /** 工作线程调用：显示对话框 */
    public void simpleModeShowHandleThread() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each show adds one, so three workers showing means three closes before the
                // dialog goes away.
                mCount++;
                show();
            }
        });
    }

    /** 工作线程调用：关闭对话框 */
    public void closeHandleThread() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // An extra close, or a close after close(), leaves the count at zero instead of
                // negative.
                if (mCount > 0) {
                    mCount--;
                }
                if (mCount == 0) {
                    dismiss();
                }
            }
        });
    }

    /** 界面线程调用：马上关闭 */
    public void close() {
        mCount = 0;
        dismiss();
    }

    private void show() {
        // A finishing Activity can no longer host a dialog window, so nothing is shown.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        // Built once and reused for later shows.
        if (mDialog == null) {
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage("正在加载...");
            mDialog.setCanceledOnTouchOutside(false);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 窗口已随 Activity 销毁
                e.printStackTrace();
            }
        }
    }
}
