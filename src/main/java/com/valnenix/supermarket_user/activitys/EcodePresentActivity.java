/*
 * Transfers part of the signed-in user's coin balance to another account and shows the refreshed
 * balance. onCreate takes the cached UserInfo from the Data singleton and wires the buttons, then
 * calls getUserInfo so that the balance shown comes from the server. The pay button checks the
 * recipient, amount and password on the main thread, then sends the transfer on a worker thread. A
 * success code sets the shared isChange flag and calls getUserInfo again, which replaces both
 * mUserInfo and the singleton's copy and clears the form. Worker threads change the UI only
 * through mHandler or through the ProgressDialogEx and DialogUtils methods that take it.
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

public class EcodePresentActivity extends AppCompatActivity {

    private LinearLayout back, getPW;
    private TextView presentCode;
    private EditText otherUser, wCodeNum, payPw;
    private Button pay;
    /**
     * Starts as the cached user from the Data singleton; getUserInfo replaces it from a worker
     * thread, and the amount check reads its coin balance.
     */
    private UserInfo mUserInfo;
    private ProgressDialogEx progressDlgEx;

    /**
     * Created on the main thread when the activity is constructed; worker threads post view
     * updates through it and pass it to ProgressDialogEx and DialogUtils.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecode_present);

        progressDlgEx = new ProgressDialogEx(this, mHandler);

        mUserInfo = Data.getInstance().userInfo;
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        presentCode = (TextView) findViewById(R.id.presentCode);
        otherUser = (EditText) findViewById(R.id.otherUser);
        wCodeNum = (EditText) findViewById(R.id.wCodeNum);
        payPw = (EditText) findViewById(R.id.payPw);
        getPW = (LinearLayout) findViewById(R.id.getPW);
        getPW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AlterPayPwActivity; nothing is returned from it to this screen.
                Intent intent = new Intent(EcodePresentActivity.this, AlterPayPwActivity.class);
                startActivity(intent);
            }
        });
        pay = (Button) findViewById(R.id.pay);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order recipient, amount, password; the first that fails shows
                // its toast, and nothing is sent.
                if (!"".equals(otherUser.getText().toString().trim())) {
                    Double amount;
                    try {
                        // Any text that Double accepts passes here, such as "1e2" for 100; empty
                        // or non-numeric text throws and shows the re-enter toast.
                        amount = new Double(wCodeNum.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        Toast.makeText(EcodePresentActivity.this, "请重新输入转赠电子币数额！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Rejects zero, negative amounts and amounts above the cached balance. With a
                    // balance of 50, an amount of 50 passes and 50.01 is refused. The balance is
                    // the one last loaded into mUserInfo and is not read again from the server.
                    if (mUserInfo.getCoin()<amount || amount<=0) {
                        Toast.makeText(EcodePresentActivity.this, "请重新输入转赠电子币数额！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!"".equals(payPw.getText().toString().trim())) {
                        // A second tap cannot send the transfer again while it runs.
                        pay.setEnabled(false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Shows the progress dialog from this worker thread through
                                    // the handler-aware method.
                                    progressDlgEx.simpleModeShowHandleThread();
                                    // The amount goes out as the trimmed text rather than the
                                    // parsed Double, so "05" is sent as typed; all three fields
                                    // are read again here, after validation.
                                    JSONObject jsonObject = BaseDataService.sendCoin(mUserInfo.getUserId(), otherUser.getText().toString().trim(), wCodeNum.getText().toString().trim(), payPw.getText().toString().trim());
                                    int code = jsonObject.getInt("code");
                                    // A code not listed here shows no message. Network and JSON
                                    // failures show a failure message.
                                    switch (code) {
                                        case 100:
                                            DialogUtils.showPopMsgInHandleThread(EcodePresentActivity.this, mHandler, "电子币转赠成功！");
                                            // Marks the shared Data singleton as changed.
                                            Data.getInstance().isChange = true;
                                            // Reloads the balance and clears the form; this starts
                                            // a second worker thread while this one still has its
                                            // finally block to run.
                                            getUserInfo();
                                            break;
                                        case 102:
                                            DialogUtils.showPopMsgInHandleThread(EcodePresentActivity.this, mHandler, "用户不存在！");
                                            break;
                                        case 103:
                                            DialogUtils.showPopMsgInHandleThread(EcodePresentActivity.this, mHandler, "支付密码不正确！");
                                            break;
                                        case 104:
                                            DialogUtils.showPopMsgInHandleThread(EcodePresentActivity.this, mHandler, "电子币不足！");
                                            break;
                                    }
                                } catch (NetConnectionException e) {
                                    e.printStackTrace();
                                    DialogUtils.showPopMsgInHandleThread(EcodePresentActivity.this, mHandler, "电子币转赠失败！");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    DialogUtils.showPopMsgInHandleThread(EcodePresentActivity.this, mHandler, "电子币转赠失败！");
                                } finally {
                                    // Runs on every path, so the progress dialog is closed and the
                                    // button enabled again even when the request fails.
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
                    } else {
                        Toast.makeText(EcodePresentActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(EcodePresentActivity.this, "请输入对方账号！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Loads the current balance from the server on every creation, so the screen does not show
        // only the cached value.
        getUserInfo();
    }

    /**
     * Fetches the user record by id on a worker thread, parses it with DataParser and stores it in
     * both mUserInfo and the Data singleton. It then posts the balance to presentCode and clears
     * the three inputs. A network or JSON failure is only logged, leaving the old user info and
     * the form contents in place; the progress dialog is closed on every path.
     */
    private void getUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    JSONObject jsonObject = BaseDataService.userData(mUserInfo.getUserId());
                    // mUserInfo is replaced before the post, so the posted runnable reads the new
                    // balance.
                    mUserInfo = DataParser.getUserInfo(jsonObject);
                    Data.getInstance().userInfo = mUserInfo;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            presentCode.setText(mUserInfo.getCoin() + "");
                            otherUser.setText("");
                            wCodeNum.setText("");
                            payPw.setText("");
                        }
                    });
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
