/*
 * Pays an order or a recharge through the Alipay SDK. It takes the pay number and amount from the
 * intent, and the order-or-recharge choice from Data.payType. A tap on the button runs PayTask on
 * a worker thread. Status 9000 leads to checkPay, which asks the server to confirm and then opens
 * the main frame. Cancel or failure shows a toast and closes the page.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.MainFrameActivity;
import com.valnenix.supermarket_user.R;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*支付宝支付：订单或充值*/
public class ZfbPayActivity extends AppCompatActivity {

    private LinearLayout back;
    private TextView money;//支付金额
    private LinearLayout scoreLayout;//蓝积分抵扣
    private TextView score;
    private Button ok;//确认支付
    /**
     * Sent to Alipay as out_trade_no and to the server check; it comes from the "payNo" extra.
     */
    private String mPayNo;//订单号或充值单号
    /**
     * Amount as a string from the "money" extra; it is shown with a currency sign and sent as
     * total_amount.
     */
    private String mMoney;
    /**
     * Fixed in onCreate, because payType is cleared right after it is read.
     */
    private boolean mIsRecharge;//充值（ChongzhiActivity 设 payType 为 1）或订单
    private ProgressDialogEx progressDlgEx;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zfb_pay);
        progressDlgEx = new ProgressDialogEx(this, mHandler);
        mPayNo = getIntent().getStringExtra("payNo");
        mMoney = getIntent().getStringExtra("money");
        // payType 只供微信支付结果页区分充值和订单，这里读出后清零，取消支付时不留给下一次支付
        mIsRecharge = Data.getInstance().payType == 1;
        Data.getInstance().payType = 0;
        init();
    }

    private void init() {
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        money = (TextView) findViewById(R.id.money);
        // The amount is shown as given, with no formatting or rounding.
        money.setText("￥" + mMoney);
        scoreLayout = (LinearLayout) findViewById(R.id.scoreLayout);
        score = (TextView) findViewById(R.id.score);
        // type 2：蓝积分抵扣一部分，其余用支付宝支付
        if (getIntent().getIntExtra("type", 0) == 2) {
            score.setText(getIntent().getStringExtra("score"));
        } else {
            // Any type other than 2, including a missing extra (default 0), hides the points row.
            scoreLayout.setVisibility(View.GONE);
        }
        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    /*调用支付宝支付，须在子线程中调用*/
    private void pay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask gets this activity as its host, and payV2 blocks the thread until Alipay
                // returns.
                PayTask payTask = new PayTask(ZfbPayActivity.this);
                // The order string joins the two values as key=value pairs with "&"; true asks the
                // SDK to show its loading view.
                Map<String, String> result = payTask.payV2("out_trade_no=" + mPayNo + "&total_amount=" + mMoney, true);
                final String resultStatus = result.get("resultStatus");
                // Only "9000" counts as paid; every other status goes to the cancel or failure
                // branch.
                if ("9000".equals(resultStatus)) {
                    checkPay();
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 6001：用户取消
                            if ("6001".equals(resultStatus)) {
                                Toast.makeText(ZfbPayActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ZfbPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                            // The page closes after both a cancel and a failure, so a new attempt
                            // starts from the previous page.
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    /*支付成功后向服务器核对充值或订单*/
    private void checkPay() {
        // Runs on pay's worker thread, so the server calls here do not block the UI.
        try {
            progressDlgEx.simpleModeShowHandleThread();
            JSONObject jsonObject;
            // A recharge and an order are confirmed through different server calls, both keyed by
            // mPayNo.
            if (mIsRecharge) {
                jsonObject = BaseDataService.getRechargeType(mPayNo);
            } else {
                jsonObject = BaseDataService.getOrderPayType(mPayNo);
            }
            if (jsonObject.getInt("code") == 100) {
                if (!mIsRecharge) {
                    // Only an order sets goShop to 1 in the shared Data, for the main frame to
                    // read after payment.
                    Data.getInstance().goShop = 1;
                }
                // On code 100 the main frame opens; a failing code shows the popup instead.
                startActivity(new Intent(ZfbPayActivity.this, MainFrameActivity.class));
            } else {
                DialogUtils.showPopMsgInHandleThread(ZfbPayActivity.this, mHandler, "订单验证失败请联系客服");
            }
            // Reached after both a confirmed and a rejected check; a network or JSON exception
            // skips it and leaves the page open.
            finish();
        } catch (NetConnectionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Closes the dialog opened at the start of checkPay on every path.
            progressDlgEx.closeHandleThread();
        }
    }
}
