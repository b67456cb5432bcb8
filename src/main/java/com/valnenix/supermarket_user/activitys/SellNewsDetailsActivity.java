/*
 * Loads one notice, identified by the "noticeId" intent extra, and shows its creation date, title
 * and content. onCreate starts a worker thread that calls BaseDataService.setEditNotice while a
 * progress dialog is shown. The worker then posts the parsed fields to mHandler so the TextViews
 * are filled on the main thread. A code other than 100, or a network failure, posts a busy toast
 * and closes the screen.
 */
package com.valnenix.supermarket_user.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.R;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class SellNewsDetailsActivity extends AppCompatActivity {
    private ProgressDialogEx progressDlgEx;
    /**
     * Bound to the main thread at construction; every view update from the worker goes through it.
     */
    private Handler mHandler = new Handler();

    private LinearLayout back;
    private TextView time, newType, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_news_details);
        progressDlgEx = new ProgressDialogEx(this, mHandler);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        time = (TextView) findViewById(R.id.time);
        newType = (TextView) findViewById(R.id.newType);
        type = (TextView) findViewById(R.id.type);
        // Captured as final so the anonymous worker runnable can read it; a missing extra passes
        // null to the request.
        final String noticeId = getIntent().getStringExtra("noticeId");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    JSONObject jsonObject = BaseDataService.setEditNotice(noticeId);
                    if (jsonObject.getInt("code") == 100) {
                        // All three fields are read on the worker thread before anything is
                        // posted, so a missing key throws JSONException here and no view is
                        // touched.
                        final String content = jsonObject.getString("content");
                        final String createTime = jsonObject.getString("createDate");
                        final String title = jsonObject.getString("title");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Field-to-view mapping: createDate goes to time, title to newType
                                // and content to type.
                                time.setText(createTime);
                                newType.setText(title);
                                type.setText(content);
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The toast and finish() are posted together so the screen is
                                // closed from the main thread.
                                Toast.makeText(SellNewsDetailsActivity.this, "抱歉，系统繁忙！", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SellNewsDetailsActivity.this, "抱歉，系统繁忙！", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }
}
