/*
 * Lists the current user's balance records. onCreate starts a worker thread that shows the
 * progress dialog, fetches records for the user id held in the Data singleton and parses them with
 * DataParser. The parsed list is then bound to a WcodeAdapter on the main thread through mHandler.
 * A non-100 reply hides the list and shows loadText instead, and the dialog is closed in finally.
 */
package com.valnenix.supermarket_user.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.adapters.WcodeAdapter;
import com.valnenix.supermarket_user.bean.WBalanceRecord;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WcodeActivity extends AppCompatActivity {
    private LinearLayout back;
    private TextView loadText;
    private ListView wcode;

    private Handler mHandler = new Handler();
    private ProgressDialogEx progressDlgEx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wcode);
        progressDlgEx = new ProgressDialogEx(this, mHandler);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadText = (TextView) findViewById(R.id.loadText);
        wcode = (ListView) findViewById(R.id.wcode);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    // The user id is read through Data.getInstance().userInfo, so that object must
                    // be set before this screen opens. The other three arguments are fixed strings
                    // passed as they are.
                    JSONObject jsonData = BaseDataService.getListBalanRecord(Data.getInstance().userInfo.getUserId(),"1","1","9999");
                    if (jsonData.getInt("code") == 100) {
                        // Final so the posted Runnable can capture it. Parsing happens on the
                        // worker thread, and only the adapter binding is posted.
                        final List<WBalanceRecord> listBalanRecord = DataParser.getListBalanRecord(jsonData);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                WcodeAdapter wcodeAdapter = new WcodeAdapter(listBalanRecord,WcodeActivity.this);
                                wcode.setAdapter(wcodeAdapter);
                            }
                        });
                    } else {
                        // Visibility changes touch views, so they are posted to the main thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                wcode.setVisibility(View.GONE);
                                loadText.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } catch (NetConnectionException e) {
                    // On a network or JSON failure only the stack trace is printed. The list then
                    // has no adapter, and loadText keeps its layout visibility.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }
}
