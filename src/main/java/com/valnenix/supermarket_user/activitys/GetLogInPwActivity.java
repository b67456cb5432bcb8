/*
 * Resets the login password for a mobile number using an SMS verification code. Tapping getCode
 * checks the number's format, asks BaseDataService on a worker thread whether it is registered,
 * and then getCodes creates a 4-digit code, sends it, and records it in mMap. Tapping ok checks
 * the form locally, compares the entered code with the one stored for that number, and sends the
 * new password on another worker thread. On success it returns the number and password to the
 * caller with RESULT_OK. Worker threads reach the UI only through mHandler or the helpers that
 * take it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.R;
import com.valnenix.utils.ToastUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class GetLogInPwActivity extends AppCompatActivity {
    private TextView logIn;
    // 手机号输入框
    private EditText phone;
    // 验证码输入框
    private EditText code;
    private EditText pw1;
    private EditText pw2;
    // 获取验证码
    private TextView getCode;
    private Button ok;
    private LinearLayout choose;
    private int read = 0;
    private ImageView choose_img;
    // 进度条
    private ProgressDialogEx progressDlgEx;
    /**
     * Created on the main thread, so runnables posted to it run on the UI thread; the progress
     * dialog and pop-up helpers are handed this same handler.
     */
    private Handler mHandler = new Handler();
    // 验证码
    private String mValCode;
    /**
     * Maps a trimmed phone number to the last code sent to it successfully; a later send to the
     * same number replaces the earlier code.
     */
    private Map mMap;
    private EditText otherCode;
    //   验证码计时器
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getCode.setEnabled(false);
            // Integer division truncates, so 45500 ms left shows "45秒"; the button stays disabled
            // until onFinish.
            getCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Re-enables requesting a code once the 60-second window ends.
            getCode.setEnabled(true);
            getCode.setText("获取验证码");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_log_in_pw);
        // Bound to mHandler so worker threads can show and close it via the *HandleThread methods.
        progressDlgEx = new ProgressDialogEx(GetLogInPwActivity.this, mHandler);
        logIn = (TextView) findViewById(R.id.logIn);
        logIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen without a result, returning to the login screen.
                finish();
            }
        });
        phone = (EditText) findViewById(R.id.phone);
        code = (EditText) findViewById(R.id.code);
        getCode = (TextView) findViewById(R.id.getCode);
        // Raw map, so values come back as Object; this is why the ok handler compares them with
        // equals rather than by type.
        mMap = new HashMap();
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepts exactly 11 digits starting with 1, for example "13800000000"; matches()
                // needs the whole trimmed text to fit.
                Pattern p = Pattern.compile("1\\d{10}");
                Matcher m = p.matcher(phone.getText().toString().trim());
                if (m.matches()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressDlgEx.simpleModeShowHandleThread();
                                // A response code of 100 means the number is registered, and only
                                // then is a code sent; any other value shows the "not registered"
                                // pop-up.
                                if ((BaseDataService.checkMobile(phone.getText().toString().trim()).getInt("code")) == 100) {
                                    getCodes();
                                } else {
                                    DialogUtils.showPopMsgInHandleThread(GetLogInPwActivity.this, mHandler, "该手机号尚未注册！");
                                }
                            } catch (NetConnectionException e) {
                                // Network and JSON failures are only logged, so the user gets no
                                // message, but finally still closes the dialog.
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // Runs on every path, including after getCodes has only started
                                // its own thread, so the dialog can close before the SMS request
                                // ends.
                                progressDlgEx.closeHandleThread();
                            }
                        }
                    }).start();
                } else {
                    Toast.makeText(GetLogInPwActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                }

            }
        });
        pw1 = (EditText) findViewById(R.id.pw1);
        pw2 = (EditText) findViewById(R.id.pw2);

        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pattern p = Pattern.compile("1\\d{10}");
                Matcher m = p.matcher(phone.getText().toString().trim());
                // The same phone format rule as the getCode button is checked again, because the
                // number may have been edited since a code was sent.
                if (m.matches()) {

                        if (!"".equals(code.getText().toString().trim())) {
                            if (!"".equals(pw1.getText().toString().trim())) {
                                if (!"".equals(pw2.getText().toString().trim())) {
                                    // Both password fields are compared after trimming, so "abc "
                                    // and "abc" count as the same.
                                    if (pw1.getText().toString().trim().equals(pw2.getText().toString().trim())) {
                                        // A null entry means no code was ever sent successfully to
                                        // the number now in the field.
                                        if (mMap.get(phone.getText().toString().trim()) != null) {
                                            // Checks the code the user typed against the value
                                            // getCodes stored for this exact number.
                                            if (code.getText().toString().trim().equals(mMap.get(phone.getText().toString().trim()))) {
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // The server also receives the code; a response code
                                                            // of 100 is the only case treated as success.
                                                            if (BaseDataService.setEditpwdMobile(phone.getText().toString().trim(), pw1.getText().toString().trim(), code.getText().toString().trim()).getInt("code") == 100) {
                                                                // Posted to the main thread because it shows a
                                                                // toast, sets the result and finishes the activity.
                                                                mHandler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        ToastUtils.show(GetLogInPwActivity.this, "密码修改成功！", true);
                                                                        Intent intent = new Intent(GetLogInPwActivity.this, LogInActivity.class);
                                                                        // The caller gets the number and new password under
                                                                        // the keys "phone" and "pw", so it can fill in its
                                                                        // login form.
                                                                        intent.putExtra("phone", phone.getText().toString().trim());
                                                                        intent.putExtra("pw", pw1.getText().toString().trim());
                                                                        setResult(RESULT_OK, intent);
                                                                        finish();
                                                                    }
                                                                });
                                                            } else {
                                                                DialogUtils.showPopMsgInHandleThread(GetLogInPwActivity.this, mHandler, "密码修改失败！");
                                                            }
                                                        } catch (NetConnectionException e) {
                                                            // A network or parse failure shows the same failure
                                                            // pop-up as a rejected request.
                                                            e.printStackTrace();
                                                            DialogUtils.showPopMsgInHandleThread(GetLogInPwActivity.this, mHandler, "密码修改失败！");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            DialogUtils.showPopMsgInHandleThread(GetLogInPwActivity.this, mHandler, "密码修改失败！");
                                                        }
                                                    }
                                                }).start();
                                            } else {
                                                Toast.makeText(GetLogInPwActivity.this, "验证码错误", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(GetLogInPwActivity.this, "手机号码不正确", Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        Toast.makeText(GetLogInPwActivity.this, "前后密码不一样", Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    Toast.makeText(GetLogInPwActivity.this, "请再次输入密码", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Toast.makeText(GetLogInPwActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(GetLogInPwActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
                        }

                } else {
                    Toast.makeText(GetLogInPwActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    private void getCodes() {
        // Runs on its own thread; the caller is already a worker thread, so this only keeps the
        // send off that thread's remaining steps.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SecureRandom random = new SecureRandom();
                // mValCode is a field written from a background thread and read in the posted
                // runnable, so a second tap before posting could change the value stored.
                mValCode = "";
                for (int i = 0; i < 4; i++) {
                    // nextInt(9) gives 0 to 8, so each digit is 1 to 9 and the code is always four
                    // characters, for example "3917".
                    mValCode += random.nextInt(9) + 1;
                }
                // 发送到手机
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    // The response's "code" field is cast to String, and "0" marks a successful
                    // send, unlike the numeric 100 used by the other calls.
                    String code = (String) BaseDataService.sendmessage(phone.getText().toString().trim(), mValCode).get("code");
                    if ("0".equals(code)) {
                        // The timer and the map update run on the main thread, next to the UI code
                        // that reads mMap.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                timer.start();
                                // The code is stored only after a successful send, so the ok
                                // handler cannot accept a code that was never delivered.
                                mMap.put(phone.getText().toString().trim(), mValCode);
                                Toast.makeText(GetLogInPwActivity.this, "验证码获取成功", Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {
                        // 发送验证码失败

                        DialogUtils.showPopMsgInHandleThread(GetLogInPwActivity.this, mHandler, "验证码获取失败");

                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the dialog shown just above, whether the send succeeded, failed or
                    // threw.
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }


}
