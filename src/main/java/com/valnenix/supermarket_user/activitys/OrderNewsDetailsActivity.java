/*
 * Shows the details of one notice. onCreate binds the views, then starts a worker thread that
 * sends the noticeId extra to BaseDataService.setEditNotice while a progress dialog is shown. On
 * code 100 it posts the returned date, title, content and order number back through mHandler. On
 * any other code it shows a busy toast and closes the screen.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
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

/**
 * 消息详情
 */
public class OrderNewsDetailsActivity extends AppCompatActivity {
    private ProgressDialogEx progressDlgEx;
    private LinearLayout back;
    /**
     * Created on the UI thread while the activity is constructed, so runnables the worker thread
     * posts here run on the UI thread, where views may be touched; the progress dialog gets the
     * same handler.
     */
    private Handler  mHandler = new Handler();
    private TextView orderNum;
    private TextView time;
    private TextView newType;
    private TextView type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_news_details);
        progressDlgEx = new ProgressDialogEx(OrderNewsDetailsActivity.this,mHandler);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        orderNum = (TextView) findViewById(R.id.orderNum);
        time = (TextView) findViewById(R.id.time);
        newType = (TextView) findViewById(R.id.newType);
        type = (TextView) findViewById(R.id.type);

        Intent intent = getIntent();
        // Read once and captured by the worker thread below; if the extra is absent, null is what
        // gets passed to the service.
        final String noticeId = intent.getStringExtra("noticeId");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    JSONObject jo = BaseDataService.setEditNotice(noticeId);
                    // Only code 100 counts as success; all four fields are read on the worker
                    // thread before anything is posted, so a missing key throws JSONException and
                    // no view is updated.
                    if (jo.getInt("code")==100) {
                        final String content = jo.getString("content");
                        final String createDate = jo.getString("createDate");
                        final String title = jo.getString("title");
                        final String orderNums = jo.getString("orderNum");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                time.setText(createDate);
                                newType.setText(title);
                                type.setText(content);
                                orderNum.setText("单号："+orderNums);
                            }
                        });
                    }else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OrderNewsDetailsActivity.this, "抱歉，系统繁忙！", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Runs on every exit path, the error branches included, so the dialog opened
                    // above is closed each time.
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }
}
