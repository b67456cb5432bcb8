/*
 * Changes the payment (second-level) password using an SMS check code. Get-code checks the phone
 * number, makes a four-digit code and sends it with the number to the server. On success it starts
 * a 60-second countdown and stores the code under that number in mMap. OK checks every field and
 * compares the typed code with the one stored for the number now entered. Only then does it send
 * the new password and code on a background thread.
 */
package com.valnenix.supermarket_user.activitys;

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
import com.valnenix.supermarket_user.R;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterPayPwActivity extends AppCompatActivity {
    private LinearLayout back;
    private EditText phone;
    private EditText code;
    private Button getCode;
    /**
     * Maps each phone number to the last code sent to it successfully. A code sent to one number
     * therefore never matches after the phone field is changed to another number.
     */
    private Map mMap;
    private EditText pw;
    private EditText pw2;
    private Button ok;
    private ProgressDialogEx progressDlgEx;

    // 这种方式定义的Handler，将会与当前线程的Message Queue关联
    private Handler mHandler = new Handler();
    /**
     * Holds the code being sent. Each get-code request overwrites it before its network call.
     */
    private String mValCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_pay_pw);
        progressDlgEx = new ProgressDialogEx(this,mHandler);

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

        mMap = new HashMap<>();
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepts exactly 11 digits starting with 1. For example, "12345678901" passes,
                // while "2345678901" or a 12-digit string fails.
                Pattern p = Pattern.compile("1\\d{10}");
                Matcher m = p.matcher(phone.getText().toString().trim());
                if (m.matches()) {
                    // 发送验证码
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            mValCode = "";
                            SecureRandom random = new SecureRandom();
                            // Each digit is nextInt(9) + 1, so it falls in 1..9 and never 0. Draws
                            // of 0, 4, 8, 2 give "1593".
                            for (int i = 0; i < 4; i++) {
                                mValCode += (random.nextInt(9) + 1);
                            }
                            try {
                                progressDlgEx.simpleModeShowHandleThread();
                                JSONObject json = BaseDataService.sendmessage(phone.getText().toString().trim(),mValCode);
                                // Here the response "code" is read as a string, and "0" means
                                // sent. This differs from the integer 100 checked for the password
                                // update.
                                String status = (String)json.get("code");
                                if ("0".equals(status)){
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            timer.start();
                                            // The code is stored only after the server reports
                                            // success, so a failed send leaves no code to match.
                                            mMap.put(phone.getText().toString().trim(), mValCode);
                                            Toast.makeText(AlterPayPwActivity.this,"验证码获取成功",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }else {
                                    DialogUtils.showPopMsgInHandleThread(AlterPayPwActivity.this,mHandler,"验证码获取失败");
                                }
                            } catch (NetConnectionException e) {
                                e.printStackTrace();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }finally {
                                progressDlgEx.closeHandleThread();
                            }
                        }
                    }).start();

                } else {
                    Toast.makeText(AlterPayPwActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                }
            }
        });

        pw = (EditText) findViewById(R.id.pw);
        pw2 = (EditText) findViewById(R.id.pw2);
        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pattern p = Pattern.compile("1\\d{10}");
                Matcher m = p.matcher(phone.getText().toString().trim());
                if (m.matches()) {
                    if (!"".equals(code.getText().toString().trim())) {
                        if (!"".equals(pw.getText().toString().trim())) {
                            if (!"".equals(pw2.getText().toString().trim())) {
                                if (pw.getText().toString().trim().equals(pw2.getText().toString().trim())) {
                                    // No stored code for this number means no code was sent to it
                                    // successfully. That case shows the incorrect-number toast
                                    // instead of the wrong-code toast.
                                    if(mMap.get(phone.getText().toString().trim()) != null) {
                                        if (code.getText().toString().trim().equals(mMap.get(phone.getText().toString().trim()))){
                                            new Thread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    try {
                                                        // Sends the user id, the new password and the typed
                                                        // code. The typed code was already matched locally
                                                        // above.
                                                        JSONObject json = BaseDataService.updatapaywd(Data.getInstance().userInfo.getUserId(),pw.getText().toString().trim(),code.getText().toString().trim());
                                                        int result = json.getInt("code");
                                                        // 100 is the only success code. On success the
                                                        // message is queued and the screen is closed.
                                                        if (result == 100){
                                                            DialogUtils.showPopMsgInHandleThread(AlterPayPwActivity.this,mHandler,"二级密码修改成功");
                                                            finish();
                                                        }else {
                                                            DialogUtils.showPopMsgInHandleThread(AlterPayPwActivity.this,mHandler,"二级密码修改失败");
                                                        }

                                                    } catch (NetConnectionException e) {
                                                        e.printStackTrace();
                                                        DialogUtils.showPopMsgInHandleThread(AlterPayPwActivity.this,mHandler,"二级密码修改失败");
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        DialogUtils.showPopMsgInHandleThread(AlterPayPwActivity.this,mHandler,"二级密码修改失败");
                                                    }
                                                }
                                            }).start();
                                        }else {
                                            Toast.makeText(AlterPayPwActivity.this,"验证码错误!",Toast.LENGTH_LONG).show();
                                        }
                                    }else {
                                        Toast.makeText(AlterPayPwActivity.this,"手机号码不正确!",Toast.LENGTH_LONG).show();
                                    }
                                }else {
                                    Toast.makeText(AlterPayPwActivity.this,"前后密码不一致!",Toast.LENGTH_LONG).show();
                                }
                            }else {
                                Toast.makeText(AlterPayPwActivity.this,"请输入确认密码!",Toast.LENGTH_LONG).show();
                            }
                        }else {
                            Toast.makeText(AlterPayPwActivity.this,"请输入新的二级密码!",Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(AlterPayPwActivity.this,"请输入验证码!",Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(AlterPayPwActivity.this,"请输入正确的手机号码!",Toast.LENGTH_LONG).show();
                }

            }
        });
    }


    /**
     * Counts down 60 000 ms in 1 000 ms steps, keeping the get-code button disabled until it
     * finishes. It is started only from the success path of a code request.
     */
    private CountDownTimer timer = new CountDownTimer(60*1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getCode.setEnabled(false);
            // Shows whole seconds left. For example, 59 500 ms / 1000 gives "59" followed by the
            // seconds suffix.
            getCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Enables the button again and restores its label, so a new code can be requested.
            getCode.setEnabled(true);
            getCode.setText("获取验证码");
        }
    };
}
