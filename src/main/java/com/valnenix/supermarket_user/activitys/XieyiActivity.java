/*
 * Shows the agreement text in a WebView and returns RESULT_OK when the ok button is pressed. A
 * worker thread fetches the protocol HTML from BaseDataService and posts it into the WebView. A
 * non-100 code, a network error or a JSON error all go through loadFailed. Closing with back sets
 * no result, so the caller gets the default canceled result.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.R;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class XieyiActivity extends AppCompatActivity {
    private LinearLayout back;
    private Button ok;
    private WebView mWebView;

    private Handler mHandler = new Handler();
    private ProgressDialogEx mProgressDialogEx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieyi);
        mProgressDialogEx = new ProgressDialogEx(this, mHandler);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView = (WebView) findViewById(R.id.webView);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Shown outside the try, but the finally block still closes it once the request
                // has started.
                mProgressDialogEx.simpleModeShowHandleThread();
                try {
                    JSONObject jsonData = BaseDataService.getProtocol();
                    if (jsonData.getInt("code") == 100) {
                        final String protocol = jsonData.getString("protocol");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // UTF-8 is named both in the settings and in the mime type. The
                                // encoding argument is null, so the data is not treated as base64.
                                mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
                                mWebView.loadData(protocol, "text/html;charset=UTF-8", null);
                            }
                        });
                    } else {
                        // Called on the worker thread; loadFailed sends its UI work through
                        // mHandler.
                        loadFailed();
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    loadFailed();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadFailed();
                } finally {
                    mProgressDialogEx.closeHandleThread();
                }
            }
        }).start();

        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty intent adds no extras, so RESULT_OK alone reports that ok was pressed.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * The agreement could not be had: the user is told and the screen closes.
     */
    private void loadFailed() {
        // Both the message and finish go through mHandler, so this can be called from the worker
        // thread. The finish is queued after the message request.
        DialogUtils.showPopMsgInHandleThread(XieyiActivity.this, mHandler, "协议获取失败！");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
