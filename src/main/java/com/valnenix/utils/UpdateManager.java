/*
 * Runs the update flow in a fixed order: checkUpdateInfo asks the user, the positive button calls
 * showDownloadDialog, which resets the cancel flag, shows a progress dialog and starts
 * downloadApk. The download runs on its own thread, streams the file into the app's external files
 * folder and posts progress back through mHandler. A volatile flag set by the dialog's cancel
 * button is checked before each read. At the end a failed or cancelled file is deleted, and the
 * main thread dismisses the dialog, then installs the file or shows an error.
 */
package com.valnenix.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：询问用户，下载新版本安装包（显示进度），下载完成后交给系统安装
 */
public class UpdateManager {
    /**
     * 15 seconds, used both for connecting and for each blocking read.
     */
    private static final int TIMEOUT = 15000;

    private Context mContext;
    /**
     * A Handler made with the no-argument constructor binds to the Looper of the thread that
     * builds this object, so UpdateManager must be built on a thread with a Looper, normally the
     * main thread; the progress and result runnables all run there.
     */
    private Handler mHandler = new Handler();
    private ProgressDialog mDownloadDialog;
    // 用户点了取消，下载线程停止
    private volatile boolean interceptFlag = false;

    public UpdateManager(Context context) {
        mContext = context;
    }

    /**
     * @param apkUrl     安装包地址
     * @param newVersion 服务器上的版本号
     */
    public void checkUpdateInfo(final String apkUrl, String newVersion) {
        new AlertDialog.Builder(mContext).setTitle("软件版本更新")
                .setMessage("发现新版本 " + newVersion + "，是否立即下载更新？")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDownloadDialog(apkUrl);
                    }
                }).setNegativeButton("以后再说", null).show();
    }

    private void showDownloadDialog(String apkUrl) {
        // Reset on each start, so a cancel from an earlier download does not stop this one at
        // once.
        interceptFlag = false;
        mDownloadDialog = new ProgressDialog(mContext);
        mDownloadDialog.setTitle("正在下载新版本");
        mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Matches the whole percentage computed in the download loop.
        mDownloadDialog.setMax(100);
        // Back and outside taps do nothing; only the cancel button stops the download.
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // volatile makes the worker thread see this write; it stops before its next read,
                // so a read already blocking can still wait up to the timeout.
                interceptFlag = true;
            }
        });
        mDownloadDialog.show();
        downloadApk(apkUrl);
    }

    private void downloadApk(final String apkUrl) {
        // The file name is the text after the last '/': ".../app/v2.apk" gives "v2.apk". A URL
        // ending in '/' gives an empty name and falls back to "update.apk"; with no '/' at all,
        // lastIndexOf returns -1 and the whole string is used.
        String name = apkUrl.substring(apkUrl.lastIndexOf('/') + 1);
        final File apkFile = new File(mContext.getExternalFilesDir(null), name.length() > 0 ? name : "update.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                HttpURLConnection conn = null;
                InputStream is = null;
                OutputStream os = null;
                try {
                    conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    // A non-200 reply is turned into an IOException so it takes the same failure
                    // path as a network error: the file is deleted and the error toast is shown.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode() + " " + apkUrl);
                    }
                    // getContentLength returns -1 when the size is unknown; then no progress is
                    // posted and the bar stays at 0 until the end.
                    long length = conn.getContentLength();
                    is = conn.getInputStream();
                    os = new FileOutputStream(apkFile);
                    byte[] buf = new byte[4096];
                    long count = 0;
                    int lastProgress = 0;
                    int numread;
                    // The flag is checked before each read, so a cancel stops the loop within one
                    // buffer.
                    while (!interceptFlag && (numread = is.read(buf)) != -1) {
                        os.write(buf, 0, numread);
                        count += numread;
                        // Progress is posted only when the whole percentage changes, so the main
                        // thread gets at most about 100 updates; count * 100 is done in long so
                        // large files do not overflow. Example: length 2,000,000 and count 20,480
                        // gives 1.
                        if (length > 0 && (int) (count * 100 / length) != lastProgress) {
                            lastProgress = (int) (count * 100 / length);
                            final int progress = lastProgress;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mDownloadDialog.setProgress(progress);
                                }
                            });
                        }
                    }
                    // True only when the stream reached its end without a cancel; an exception
                    // skips this line and leaves it false.
                    ok = !interceptFlag;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed before the result is judged, so the file is complete
                    // on disk when it is installed or deleted.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (!ok) {
                    // A partial or cancelled file is removed, so the installer never gets it.
                    apkFile.delete();
                }
                // A final copy is needed because the anonymous Runnable can only capture final
                // locals.
                final boolean success = ok;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After a cancel the button has already dismissed the dialog, so only a
                        // dialog still showing is dismissed here.
                        if (mDownloadDialog.isShowing()) {
                            mDownloadDialog.dismiss();
                        }
                        if (success) {
                            installApk(apkFile);
                        } else if (!interceptFlag) {
                            Toast.makeText(mContext, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work when the stored Context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0 起 file:// 不能给别的应用，经 FileProvider 授权读取
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        // This MIME type makes the system package installer handle the intent.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }
}
