/*
 * Checks on request whether a newer build of the app exists. A tap on ok reads the installed
 * versionName on the main thread. A worker thread then shows the progress dialog, asks
 * BaseDataService for the server version and compares the two strings. Results go back through
 * mHandler: a popup when they match or the check fails, or an UpdateManager started on the main
 * thread when they differ.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.R;
import com.valnenix.utils.UpdateManager;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends AppCompatActivity {
    private LinearLayout back;
    private TextView version;
    private Button ok;

    /**
     * Created on the main thread, so its posts run there. All UI work from the worker thread goes
     * through it, either directly or through the helpers it is given.
     */
    private Handler mHandler = new Handler();
    private ProgressDialogEx progressDlgEx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        progressDlgEx = new ProgressDialogEx(this, mHandler);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PackageManager packageManager = getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(),0);
                    // Final so the worker Runnable can capture it.
                    final String version = packageInfo.versionName;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressDlgEx.simpleModeShowHandleThread();
                                JSONObject jsonData = BaseDataService.checkversion();
                                // Only code 100 is handled. Any other code ends with no message,
                                // and the dialog is still closed by the finally block.
                                if (jsonData.getInt("code") == 100) {
                                    final String serverVersion = jsonData.getString("version");
                                    // Plain string equality, so any textual difference counts as a
                                    // new version. For example, a local "1.0" against a server
                                    // "1.0.0" takes the update branch.
                                    if (version.equals(serverVersion)){
                                        DialogUtils.showPopMsgInHandleThread(UpdateActivity.this, mHandler,"当前版本是最新版本");
                                    }else{
                                        // UpdateManager is built with the activity, so it is
                                        // created inside a post to the main thread rather than on
                                        // the worker thread.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                UpdateManager um = new UpdateManager(UpdateActivity.this);
                                                // The apk address is the base address constant
                                                // followed by a fixed path, and the server version
                                                // is passed along with it.
                                                um.checkUpdateInfo(Define.BASEADDR1+"fenxiang/app.apk",serverVersion);
                                            }
                                        });
                                    }
                                }
                            } catch (NetConnectionException e) {
                                e.printStackTrace();
                                DialogUtils.showPopMsgInHandleThread(UpdateActivity.this, mHandler,"版本检测失败");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogUtils.showPopMsgInHandleThread(UpdateActivity.this, mHandler,"版本检测失败");
                            } finally {
                                // Runs after success and after both kinds of failure. In the
                                // update branch the posted work may run after the dialog has
                                // already been closed.
                                progressDlgEx.closeHandleThread();
                            }
                        }
                    }).start();

                } catch (PackageManager.NameNotFoundException e) {
                    // If the package cannot be found, no thread starts and the user sees nothing.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Returns the installed versionName, or a fixed fallback string when the lookup throws any
     * exception.
     */
    public String getVersion() {
        String version = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "失败";
        }
        return version;
    }
}
