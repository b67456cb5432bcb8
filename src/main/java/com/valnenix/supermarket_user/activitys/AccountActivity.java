/*
 * Lets the user move their account to a new phone number after proving control of the current
 * number with an SMS code. The get-code button checks the current number against an 11-digit
 * pattern. If it passes, a worker thread builds a four-digit code and asks BaseDataService to send
 * it. On a "0" reply it starts a 60-second countdown and records the code in mMap under that
 * number. The confirm button re-checks every field and compares the typed code with mMap, then on
 * a worker thread updates the login, reloads user data, clears the saved userId and finishes with
 * RESULT_OK. Worker threads touch the UI only through mHandler or the DialogUtils handler helpers.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.R;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换账号界面
 */
public class AccountActivity extends AppCompatActivity {

    private LinearLayout back;
    private EditText phone;
    private EditText code;
    private Button getCode;
    private EditText newPhone;
    private Button ok;
    /**
     * Maps each phone number that was sent a code to the code it received; a later successful
     * request for the same number overwrites the entry, so only its newest code is accepted.
     */
    private Map mMap;
    /**
     * Reset and rebuilt on every get-code request, before the send call and the map write use it.
     */
    private String mValCode;
    private ProgressDialogEx progressDlgEx;
    /**
     * Built when the activity is constructed on the main thread, so runnables posted to it from
     * worker threads run on the main thread.
     */
    private Handler mHandler = new Handler();
    private Pattern mP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // 进度对话框
        progressDlgEx = new ProgressDialogEx(AccountActivity.this, mHandler);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phone = (EditText) findViewById(R.id.phone);
        code = (EditText) findViewById(R.id.code);
        getCode = (Button) findViewById(R.id.getCode);
        mMap = new HashMap();
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // matches() tests the whole trimmed string against a 1 followed by ten digits, so
                // "13800000000" passes while the ten-digit "1380000000" or "+8613800000000" fails.
                Pattern p = Pattern.compile("1\\d{10}");
                Matcher m = p.matcher(phone.getText().toString().trim());
                if (m.matches()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 生成4位验证码，每位为1-9
                            mValCode = "";
                            SecureRandom random = new SecureRandom();
                            // Each digit is nextInt(9) + 1, so it falls in 1 to 9 and zero never
                            // appears; draws 3, 0, 8, 5 give "4196", because adding an int to a
                            // String appends its decimal digits.
                            for (int i = 0; i < 4; i++) {
                                mValCode += (random.nextInt(9) + 1);
                            }
                            try {
                                // The send call can throw NetConnectionException and runs here,
                                // off the main thread, between the dialog show and the close in
                                // finally.
                                progressDlgEx.simpleModeShowHandleThread();
                                String code = (String) BaseDataService.sendmessage(phone.getText().toString().trim(), mValCode).get("code");
                                // Only the string "0" counts as sent; any other value, including a
                                // missing key read as null, takes the failure branch without a
                                // NullPointerException.
                                if ("0".equals(code)) {
                                    // The timer start, map write and Toast are posted to mHandler
                                    // because they touch views or UI state; the code is stored
                                    // only after a successful send.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            timer.start();
                                            mMap.put(phone.getText().toString().trim(), mValCode);
                                            Toast.makeText(AccountActivity.this, "验证码获取成功", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    DialogUtils.showPopMsgInHandleThread(AccountActivity.this, mHandler, "验证码获取失败");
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
                } else {
                    Toast.makeText(AccountActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                }
            }
        });
        newPhone = (EditText) findViewById(R.id.newPhone);
        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: current number format, code present, new number present,
                // new number format, a stored code for the current number, and a matching code.
                // The first failing check shows its Toast and stops.
                mP = Pattern.compile("1\\d{10}");
                Matcher m = mP.matcher(phone.getText().toString().trim());
                if (m.matches()) {
                    if (!"".equals(code.getText().toString().trim())) {
                        if (!"".equals(newPhone.getText().toString().trim())) {
                            Matcher mm = mP.matcher(newPhone.getText().toString().trim());
                            if (mm.matches()) {
                                // Null means no code was successfully sent to this exact number
                                // while this activity lived, for example when the phone field was
                                // edited after requesting.
                                if (mMap.get(phone.getText().toString().trim()) != null) {
                                    if (code.getText().toString().trim().equals(mMap.get(phone.getText().toString().trim()))) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    JSONObject updatalogin = BaseDataService.updatalogin(Data.getInstance().userInfo.getUserId(), newPhone.getText().toString().trim(), code.getText().toString().trim());
                                                    // Success here is the integer 100, unlike the "0"
                                                    // string used for sending; getInt throws
                                                    // JSONException when the key is absent, which lands
                                                    // in the failure branch below.
                                                    if (updatalogin.getInt("code") == 100) {
                                                        // Runs in a further thread started from the update
                                                        // thread. It fetches fresh user data for the same
                                                        // userId and hands it to DataParser.getUserInfo.
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    JSONObject jsonData = BaseDataService.userData(Data.getInstance().userInfo.getUserId());
                                                                    DataParser.getUserInfo(jsonData);
                                                                    DialogUtils.showPopMsgInHandleThread(AccountActivity.this, mHandler, "账号修改成功");
                                                                } catch (NetConnectionException e) {
                                                                    e.printStackTrace();
                                                                    DialogUtils.showPopMsgInHandleThread(AccountActivity.this, mHandler, "账号已修改，用户信息获取失败");
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    DialogUtils.showPopMsgInHandleThread(AccountActivity.this, mHandler, "账号已修改，用户信息获取失败");
                                                                } finally {
                                                                    // 手机号已修改，无论资料是否刷新成功都需重新登录
                                                                    SharedPreferencesUtils.put(AccountActivity.this, "userId", "");
                                                                    // setResult returns this intent to the calling
                                                                    // activity with RESULT_OK whether or not the refresh
                                                                    // succeeded.
                                                                    Intent intent = new Intent(AccountActivity.this, AlterResumeActivity.class);
                                                                    setResult(RESULT_OK, intent);
                                                                    finish();
                                                                }
                                                            }
                                                        }).start();
                                                    } else {
                                                        // Any reply code other than 100 means the server did
                                                        // not change the number.
                                                        DialogUtils.showPopMsgInHandleThread(AccountActivity.this, mHandler, "账号修改失败");
                                                    }
                                                } catch (NetConnectionException e) {
                                                    e.printStackTrace();
                                                    DialogUtils.showPopMsgInHandleThread(AccountActivity.this, mHandler, "账号修改失败");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    DialogUtils.showPopMsgInHandleThread(AccountActivity.this, mHandler, "账号修改失败");
                                                }
                                            }
                                        }).start();
                                    } else {
                                        Toast.makeText(AccountActivity.this, "验证码错误", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(AccountActivity.this, "手机号码不正确", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(AccountActivity.this, "请输入正确的新手机号码", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(AccountActivity.this, "请输入新手机号", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(AccountActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(AccountActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Counts down 60000 ms in 1000 ms ticks and is started only after a successful send. Each tick
     * keeps the button disabled and shows the whole seconds left, so 45000 ms left reads "45秒".
     * The button and its label are restored when the countdown finishes.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getCode.setEnabled(false);
            getCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            getCode.setEnabled(true);
            getCode.setText("获取验证码");
        }
    };
}
