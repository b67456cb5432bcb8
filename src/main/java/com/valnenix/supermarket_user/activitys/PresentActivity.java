/*
 * Transfers part of the user's balance to another account after a payment password check, then
 * shows the refreshed balance. onCreate starts from the user cached in Data, wires the navigation
 * links and the pay button, and then calls getUserInfo to load current figures. The pay handler
 * checks input locally, sends the transfer on a worker thread and turns the reply code into a
 * message. On success it reloads the user through getUserInfo, which also clears the form.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.UserInfo;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentActivity extends AppCompatActivity {

    private LinearLayout back,getPW;
    private ProgressDialogEx progressDlgEx;
    private Handler mHandler = new Handler();
    private TextView eCode;
    private TextView presentCode;
    private EditText otherUser;
    private EditText wCodeNum;
    private EditText payPw;
    private Button pay;
    /**
     * Starts as the cached user and is replaced by each getUserInfo response. The pay check
     * compares against this balance, so a stale value lasts only until that reload finishes.
     */
    private UserInfo mUserInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present);
        progressDlgEx = new ProgressDialogEx(this,mHandler);
        mUserInfo=Data.getInstance().userInfo;

        back = (LinearLayout)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        eCode = (TextView)findViewById(R.id.eCode);
        eCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PresentActivity.this,EcodePresentActivity.class);
                startActivity(intent);
            }
        });


        presentCode = (TextView)findViewById(R.id.presentCode);
        otherUser = (EditText)findViewById(R.id.otherUser);
        wCodeNum = (EditText)findViewById(R.id.wCodeNum);
        payPw = (EditText)findViewById(R.id.payPw);

        getPW = (LinearLayout)findViewById(R.id.getPW);
        getPW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PresentActivity.this,AlterPayPwActivity.class);
                startActivity(intent);
            }
        });

        pay = (Button)findViewById(R.id.pay);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order recipient, amount, password. Each failure shows a toast
                // and makes no network call.
                if(!"".equals(otherUser.getText().toString().trim())){
                    Double amount;
                    try {
                        // Text that does not parse as a number is rejected here, before the range
                        // check.
                        amount = new Double(wCodeNum.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        Toast.makeText(PresentActivity.this,"请重新输入转赠白积分数额",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Accepts amounts above zero up to the balance. With a balance of 50, an
                    // amount of 50 passes, while 50.01 and 0 are refused.
                    if(!(mUserInfo.getBalance()<amount)&&!(amount<=0)){
                        if(!"".equals(payPw.getText().toString().trim())){
                            // A second tap cannot send the transfer again while it runs.
                            pay.setEnabled(false);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        progressDlgEx.simpleModeShowHandleThread();
                                        // The amount is sent as the trimmed text the user typed,
                                        // not as the parsed Double. All field values are read
                                        // again on this worker thread.
                                        final JSONObject jsonData = BaseDataService.sendBalance(mUserInfo.getUserId(), otherUser.getText().toString().trim(), wCodeNum.getText().toString().trim(), payPw.getText().toString().trim());

                                        // Codes 100 to 104 each show a message. Any other code
                                        // shows nothing; the dialog just closes and the button is
                                        // re-enabled.
                                        switch (jsonData.getInt("code")){
                                            case 100:
                                                DialogUtils.showPopMsgInHandleThread(PresentActivity.this,mHandler,"积分转赠成功");
                                                // A successful transfer reloads the user, so both
                                                // the displayed balance and the local limit use the
                                                // server's new figure.
                                                getUserInfo();
                                                break;
                                            case 101:
                                                DialogUtils.showPopMsgInHandleThread(PresentActivity.this,mHandler,"积分转赠失败");
                                                break;
                                            case 102:
                                                DialogUtils.showPopMsgInHandleThread(PresentActivity.this,mHandler,"用户不存在");
                                                break;
                                            case 103:
                                                DialogUtils.showPopMsgInHandleThread(PresentActivity.this,mHandler,"支付密码不正确");
                                                break;
                                            case 104:
                                                DialogUtils.showPopMsgInHandleThread(PresentActivity.this,mHandler,"白积分不足");
                                                break;
                                        }
                                    } catch (NetConnectionException e) {
                                        e.printStackTrace();
                                        DialogUtils.showPopMsgInHandleThread(PresentActivity.this,mHandler,"积分转赠失败");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        DialogUtils.showPopMsgInHandleThread(PresentActivity.this,mHandler,"积分转赠失败");
                                    }finally {
                                        // Runs on every outcome. Re-enabling the button is posted
                                        // through mHandler because views must be changed on the
                                        // main thread.
                                        progressDlgEx.closeHandleThread();
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                pay.setEnabled(true);
                                            }
                                        });
                                    }
                                }
                            }).start();
                    }else {
                            Toast.makeText(PresentActivity.this,"请输入密码",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(PresentActivity.this,"请重新输入转赠白积分数额",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(PresentActivity.this,"请输入对方账号",Toast.LENGTH_SHORT).show();
                }
            }
        });


        getUserInfo();
    }
    /**
     * Fetches the user by id on a worker thread and stores the parsed result both in mUserInfo and
     * in the shared Data instance. It then posts an update that shows the balance and clears the
     * recipient, amount and password fields. Failures are only logged, leaving the old user and
     * the form as they were.
     */
    private void getUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    JSONObject jsonData = BaseDataService.userData(mUserInfo.getUserId());
                    mUserInfo = DataParser.getUserInfo(jsonData);
                    Data.getInstance().userInfo = mUserInfo;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            presentCode.setText(""+mUserInfo.getBalance());
                            otherUser.setText("");
                            wCodeNum.setText("");
                            payPw.setText("");
                        }
                    });
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }
}
