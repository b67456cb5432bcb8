/*
 * Registration screen. It collects a phone number, an SMS code, a gender, the password twice and
 * an optional invitation code, and enables the submit button only after the agreement box is
 * ticked or the agreement screen returns RESULT_OK. Requesting a code builds a four-digit value
 * locally and sends it to the phone through BaseDataService on a worker thread. On success it
 * stores the code in mMap under that phone number and starts a 60-second countdown on the request
 * button. Submitting checks the fields in order, then compares the typed code with the one stored
 * for the typed phone before calling the register service. On success the phone and password go
 * back to the caller as the result intent.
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
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserActivity extends AppCompatActivity {
    private LinearLayout sex11,sex22;
    private ImageView sex1,sex2;
    private TextView logIn;
    /**
     * Gender choice. -1 means nothing is chosen yet and blocks submission; tapping sex11 sets 1
     * and tapping sex22 sets 0, and that value is sent to the register service.
     */
    private int sex=-1;
    private EditText phone,code,pw1,pw2,otherCode;
    private TextView getCode,xieyi;
    private Button ok;
    private LinearLayout choose;
    private ImageView choose_img;
    /**
     * Agreement flag, 0 or 1, kept in step with whether ok is enabled. choose_img flips it, and a
     * RESULT_OK from the agreement screen sets it to 1.
     */
    private int read=0;
    /**
     * Last code generated by a request. It is written on the worker thread and read again in the
     * runnable posted to the main thread.
     */
    private String mValCode;
    /**
     * Maps each phone number to the code sent to it. It is filled only after the send service
     * returns code "0", and a later request for the same number replaces the earlier code.
     */
    private Map mMap;
    /**
     * Created while the activity is constructed on the main thread, so runnables that worker
     * threads post to it run on the UI thread.
     */
    private Handler mHandler = new Handler();
    private ProgressDialogEx progressDlgEx;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user);
        progressDlgEx = new ProgressDialogEx(NewUserActivity.this,mHandler);
        sex11= (LinearLayout) findViewById(R.id.sex11);
        sex22= (LinearLayout) findViewById(R.id.sex22);
        sex1= (ImageView) findViewById(R.id.sex1);
        sex2= (ImageView) findViewById(R.id.sex2);
        sex11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the redraw when this option is already selected; the two images behave as
                // a pair of radio buttons.
                if (sex!=1){
                    sex=1;
                    sex1.setImageResource(R.mipmap.read);
                    sex2.setImageResource(R.mipmap.read_no);
                }
            }
        });
        sex22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sex!=0){
                    sex=0;
                    sex2.setImageResource(R.mipmap.read);
                    sex1.setImageResource(R.mipmap.read_no);
                }
            }
        });
        logIn= (TextView) findViewById(R.id.logIn);
        logIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phone= (EditText) findViewById(R.id.phone);
        code= (EditText) findViewById(R.id.code);
        getCode= (TextView) findViewById(R.id.getCode);
        mMap=new HashMap();
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // matches() needs the whole trimmed text to fit, so only exactly eleven digits
                // starting with 1 pass. "13812345678" passes; "1381234567" (ten digits) and
                // "+8613812345678" do not.
                Pattern p = Pattern.compile("1\\d{10}");
                Matcher m = p.matcher(phone.getText().toString().trim());
                if(m.matches()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mValCode = "";
                            SecureRandom random = new SecureRandom();
                            // Appends four characters, each from nextInt(9)+1, so every digit is 1
                            // to 9 and never 0. For example, draws 2, 6, 0, 8 give "3719".
                            for (int i = 0; i < 4; i++) {
                                mValCode += random.nextInt(9) + 1;
                            }
                            try {
                                // The network call runs on this worker thread. The progress dialog
                                // is driven through mHandler and closed in finally, whether the
                                // send succeeds, fails or throws.
                                progressDlgEx.simpleModeShowHandleThread();
                                String resultCode = (String) BaseDataService.sendmessage(phone.getText().toString().trim(), mValCode).get("code");
                                // Only a response code equal to the string "0" counts as sent. Any
                                // other value shows the failure popup and stores nothing.
                                if ("0".equals(resultCode)) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The timer start, the map write and the toast run on
                                            // the main thread, because the timer updates getCode
                                            // and the submit handler reads mMap there.
                                            timer.start();
                                            mMap.put(phone.getText().toString().trim(), mValCode);
                                            Toast.makeText(NewUserActivity.this,"验证码获取成功",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    DialogUtils.showPopMsgInHandleThread(NewUserActivity.this, mHandler,"验证码获取失败");
                                }
                            } catch (NetConnectionException e) {
                                // Network and JSON failures are only logged. The user sees no
                                // message, and the finally block still hides the progress dialog.
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                progressDlgEx.closeHandleThread();
                            }
                        }
                    }).start();

                }else {
                    Toast.makeText(NewUserActivity.this,"请输入正确的手机号码",Toast.LENGTH_LONG).show();
                }
            }
        });
        pw1= (EditText) findViewById(R.id.pw1);
        pw2= (EditText) findViewById(R.id.pw2);
        otherCode= (EditText) findViewById(R.id.otherCode);
        choose= (LinearLayout) findViewById(R.id.choose);
        choose_img= (ImageView) findViewById(R.id.choose_img);
        choose_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the agreement also toggles ok and swaps its background between the
                // enabled and disabled drawables. ok is looked up later in onCreate, but it is set
                // before any click can arrive.
                if (read==0){
                    read=1;
                    choose_img.setImageResource(R.mipmap.read);
                    ok.setEnabled(true);
                    ok.setBackgroundResource(R.drawable.button);
                }else {
                    read=0;
                    choose_img.setImageResource(R.mipmap.read_no);
                    ok.setEnabled(false);
                    ok.setBackgroundResource(R.drawable.button4);
                }
            }
        });
        xieyi= (TextView) findViewById(R.id.xieyi);
        xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(NewUserActivity.this,XieyiActivity.class);
                // onActivityResult checks request code 0 to mark the agreement as accepted.
                startActivityForResult(intent,0);
            }
        });
        ok= (Button) findViewById(R.id.ok);
        // Starts disabled so that ok matches read's initial 0, and stays disabled until the
        // agreement is accepted.
        ok.setEnabled(false);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in a fixed order and stop at the first failure with a toast:
                // phone format, code present, gender chosen, both passwords present and equal, a
                // code stored for this phone, then the code itself.
                Pattern p = Pattern.compile("1\\d{10}");
                Matcher m = p.matcher(phone.getText().toString().trim());
                if (m.matches()){
                    if (!"".equals(code.getText().toString().trim())){
                        if (sex!=-1){
                            if (!"".equals(pw1.getText().toString().trim())){
                                if (!"".equals(pw2.getText().toString().trim())){
                                    if (pw1.getText().toString().trim().equals(pw2.getText().toString().trim())){
                                        // The phone number typed now must be one a code was
                                        // successfully sent to. Changing the number after
                                        // requesting a code ends here, even if the code is
                                        // correct.
                                        if (mMap.get(phone.getText().toString().trim())!=null){
                                            // Compares the stored code with the trimmed input
                                            // using String.equals, so " 3719 " matches a stored
                                            // "3719" but "3718" does not.
                                            if (code.getText().toString().trim().equals(mMap.get(phone.getText().toString().trim()))){
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // Sends the gender, phone, password, invitation code
                                                            // (which may be empty) and SMS code. Everything that
                                                            // follows in this block runs on the worker thread.
                                                            JSONObject jsonData = BaseDataService.setAddRegister(sex, phone.getText().toString().trim(), pw1.getText().toString().trim(),otherCode.getText().toString().trim(),code.getText().toString().trim());
                                                            // Server codes: 100 means success, 102 means the
                                                            // invitation code was rejected, 103 means the phone
                                                            // is already registered, and anything else is a
                                                            // generic failure.
                                                            if (jsonData.getInt("code")==100){
                                                                DialogUtils.showPopMsgInHandleThread(NewUserActivity.this,mHandler,"注册成功");
                                                                // On success the caller receives the phone and
                                                                // password as the extras "phone" and "pw" with
                                                                // RESULT_OK, and then this screen closes.
                                                                Intent intent=new Intent(NewUserActivity.this,LogInActivity.class);
                                                                intent.putExtra("phone",phone.getText().toString().trim());
                                                                intent.putExtra("pw",pw1.getText().toString().trim());
                                                                setResult(RESULT_OK,intent);
                                                                finish();
                                                            }else if (jsonData.getInt("code")==102){
                                                                DialogUtils.showPopMsgInHandleThread(NewUserActivity.this,mHandler,"注册失败,请核对邀请码！");
                                                            }else if (jsonData.getInt("code")==103){
                                                                DialogUtils.showPopMsgInHandleThread(NewUserActivity.this,mHandler,"注册失败,手机号已存在！");
                                                            }else {
                                                                DialogUtils.showPopMsgInHandleThread(NewUserActivity.this,mHandler,"注册失败！");
                                                            }
                                                        } catch (NetConnectionException e) {
                                                            e.printStackTrace();
                                                            // Network and JSON errors show the same generic
                                                            // failure popup as an unknown server code.
                                                            DialogUtils.showPopMsgInHandleThread(NewUserActivity.this,mHandler,"注册失败！");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            DialogUtils.showPopMsgInHandleThread(NewUserActivity.this,mHandler,"注册失败！");
                                                        }
                                                    }
                                                }).start();
                                            }else {
                                                Toast.makeText(NewUserActivity.this,"验证码错误!",Toast.LENGTH_LONG).show();
                                            }
                                        }else {
                                            Toast.makeText(NewUserActivity.this,"手机号码不正确!",Toast.LENGTH_LONG).show();
                                        }

                                    }else {
                                        Toast.makeText(NewUserActivity.this,"前后密码不一样!",Toast.LENGTH_LONG).show();
                                    }
                                }else {
                                    Toast.makeText(NewUserActivity.this,"请再次输入密码!",Toast.LENGTH_LONG).show();
                                }
                            }else {
                                Toast.makeText(NewUserActivity.this,"请输入密码!",Toast.LENGTH_LONG).show();
                            }
                        }else {
                            Toast.makeText(NewUserActivity.this,"请选择性别！",Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(NewUserActivity.this,"请输入验证码!",Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(NewUserActivity.this,"请输入正确的手机号码!",Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request 0, from the agreement screen, and enables submit only when that
        // screen returned RESULT_OK. Cancelling leaves read and ok as they were.
        switch (requestCode) {
            case 0: {
                if (resultCode == RESULT_OK) {
                    read=1;
                    choose_img.setImageResource(R.mipmap.read);
                    ok.setEnabled(true);
                    ok.setBackgroundResource(R.drawable.button);
                }
            }
            break;
            default:
                break;
        }
    }
    /**
     * Runs for 60 seconds with one tick per second. Each tick disables getCode and shows the whole
     * seconds left; for example, 42500 ms shows 42. The timer is created at construction but
     * started only after a successful send.
     */
    private CountDownTimer timer = new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getCode.setEnabled(false);
            getCode.setText(millisUntilFinished/1000+"秒");
        }

        @Override
        public void onFinish() {
            // Lets the user request a new code once the minute has passed.
            getCode.setEnabled(true);
            getCode.setText("获取验证码");
        }
    };
}
