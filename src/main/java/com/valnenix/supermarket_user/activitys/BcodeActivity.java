/*
 * Loads the signed-in user's balance records on a worker thread and shows them in a ListView, or
 * shows a fallback text when the server answers with a code other than 100. The request sends the
 * user id from the shared Data singleton with the fixed arguments "2", "1" and "9999". Results
 * reach the views only through mHandler. A ProgressDialogEx opened from the worker is closed in
 * finally, whatever the outcome.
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

/*Y积分明细*/
public class BcodeActivity extends AppCompatActivity {

    private LinearLayout back;
    private ListView Bcode;
    private TextView loadText;
    private ProgressDialogEx progressDlgEx;
    /**
     * The Handler is created while the activity is constructed on the main thread, so its posts
     * run on the UI thread, which is the only thread allowed to touch the list and text views.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bcode);
        progressDlgEx = new ProgressDialogEx(this, mHandler);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadText = (TextView) findViewById(R.id.loadText);
        Bcode = (ListView) findViewById(R.id.Bcode);

        // The request runs off the main thread, so onCreate returns at once and the list stays
        // empty until a post arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    JSONObject jsonData = BaseDataService.getListBalanRecord(Data.getInstance().userInfo.getUserId(),
                            "2", "1", "9999");
                    if (jsonData.getInt("code") == 100) {
                        final List<WBalanceRecord> listBalanRecord = DataParser.getListBalanRecord(jsonData);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                WcodeAdapter wcodeAdapter = new WcodeAdapter(listBalanRecord, BcodeActivity.this);
                                Bcode.setAdapter(wcodeAdapter);
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Bcode.setVisibility(View.GONE);
                                loadText.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } catch (NetConnectionException e) {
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
