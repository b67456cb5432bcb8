/*
 * Collects a return reason for the order whose number arrives in the "OrderNum" intent extra and
 * submits it to the server through BaseDataService.setEditDrawBack. The submit button checks the
 * trimmed reason on the UI thread, then sends the request on a new worker thread while
 * progressDlgEx shows a progress dialog. Results come back to the main thread through mHandler. A
 * response code of 100 sets RESULT_OK and closes the screen. Any other code, a network failure or
 * an unparseable reply only shows a busy message and leaves the screen open for another try.
 */
package com.valnenix.supermarket_user.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.R;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnGoodsActivity extends AppCompatActivity {
    /**
     * Built in onCreate with mHandler so the worker thread can show and close it through its
     * HandleThread methods.
     */
    private ProgressDialogEx progressDlgEx;
    /**
     * Created on the UI thread when the activity is constructed, so runnables posted to it run on
     * the main thread, where views and toasts may be touched.
     */
    private Handler mHandler = new Handler();

    private LinearLayout back;
    private EditText reason;
    private Button ok;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_goods);

        // Read once and captured by the click handler; a missing extra leaves it null, and it is
        // passed on as is.
        final String orderNum = getIntent().getStringExtra("OrderNum");
        progressDlgEx = new ProgressDialogEx(this, mHandler);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        reason = (EditText) findViewById(R.id.reason);
        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty: "   " trims to "" and gets the prompt
                // instead of a request.
                if (!"".equals(reason.getText().toString().trim())) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressDlgEx.simpleModeShowHandleThread();
                                JSONObject jsonObject = BaseDataService.setEditDrawBack(orderNum, reason.getText().toString().trim());
                                // Read on the worker thread and copied to a final local so the
                                // posted runnable can use it.
                                final int code = jsonObject.getInt("code");
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (code == 100) {
                                            Toast.makeText(ReturnGoodsActivity.this, "提交成功，请耐心等待！", Toast.LENGTH_SHORT).show();
                                            // Must come before finish() so the result reaches the
                                            // activity that started this one.
                                            setResult(RESULT_OK);
                                            progressDlgEx.close();
                                            finish();
                                        } else {
                                            Toast.makeText(ReturnGoodsActivity.this, "抱歉，系统繁忙！", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } catch (NetConnectionException e) {
                                e.printStackTrace();
                                DialogUtils.showPopMsgInHandleThread(ReturnGoodsActivity.this, mHandler, "抱歉，系统繁忙！");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogUtils.showPopMsgInHandleThread(ReturnGoodsActivity.this, mHandler, "抱歉，系统繁忙！");
                            } finally {
                                if (progressDlgEx != null) {
                                    progressDlgEx.closeHandleThread();
                                }
                            }
                        }
                    }).start();
                } else {
                    Toast.makeText(ReturnGoodsActivity.this, "请输入您要退货的原因", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
