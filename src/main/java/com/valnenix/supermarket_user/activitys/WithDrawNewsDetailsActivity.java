/*
 * Shows one withdrawal notice. The notice id comes from the intent extra noticeId, and a worker
 * thread sends it through BaseDataService.setEditNotice. On code 100 it posts the creation date,
 * TXType and content into the three text views. Any other code posts a busy toast and closes the
 * screen, while network or JSON errors only print a stack trace and leave the views as laid out.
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

public class WithDrawNewsDetailsActivity extends AppCompatActivity {
    private LinearLayout back;
    private TextView time;
    private TextView TXType;
    private TextView type;

    private Handler mHandler = new Handler();
    private ProgressDialogEx progressDlgEx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_draw_news_details);
        progressDlgEx = new ProgressDialogEx(this, mHandler);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        time = (TextView) findViewById(R.id.time);
        TXType = (TextView) findViewById(R.id.TXType);
        type = (TextView) findViewById(R.id.type);

        // Final so the worker thread can capture it. A missing extra gives null, which is passed
        // on as it is.
        final String noticeId = getIntent().getStringExtra("noticeId");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    JSONObject jsonData = BaseDataService.setEditNotice(noticeId);
                    if (jsonData.getInt("code") == 100) {
                        // All three fields are read before anything is posted, so one missing key
                        // throws JSONException and none of the views change.
                        final String content = jsonData.getString("content");
                        final String TXTypeS = jsonData.getString("TXType");
                        final String createDate = jsonData.getString("createDate");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                time.setText(createDate);
                                TXType.setText(TXTypeS);
                                type.setText(content);
                            }
                        });
                    } else {
                        // The toast and finish run on the main thread through the handler, and the
                        // finally block still closes the dialog.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WithDrawNewsDetailsActivity.this, "抱歉，系统繁忙！", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including both caught exceptions.
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }
}
