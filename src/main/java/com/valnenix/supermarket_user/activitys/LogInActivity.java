/*
 * Handles login by phone number and password. The login button checks that both fields are filled,
 * then on a background thread calls BaseDataService.loginName and branches on the returned "code".
 * On success it parses a UserInfo, saves the user id and login time if the logInS toggle is on,
 * registers the id as a JPush alias and opens MainFrameActivity. The new-user and
 * password-recovery screens are started for a result, and any phone and password they return are
 * filled back into the form.
 */
package com.valnenix.supermarket_user.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.MainFrameActivity;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.UserInfo;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Date;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInActivity extends AppCompatActivity {

    private Button NewUser;
    private LinearLayout getPW,logInS;
    private EditText phone,pw;
    private Button mButton;
    private ProgressDialogEx progressDlgEx;
    private Handler mHandler = new Handler();
    private ImageView img_lg;
    /**
     * 0 is off and 1 is on. The logInS row flips it and swaps its icon, and the login thread reads
     * it after a successful login to decide whether to save the session.
     */
    private int log = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);

        progressDlgEx = new ProgressDialogEx(this, mHandler);

        logInS = (LinearLayout)findViewById(R.id.logInS);
        img_lg = (ImageView)findViewById(R.id.img_lg);
        logInS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(log==0){
                    log = 1;
                    img_lg.setImageResource(R.mipmap.login_seven);
                }else{
                    log =0;
                    img_lg.setImageResource(R.mipmap.log_soff);
                }
            }
        });

        NewUser = (Button)findViewById(R.id.newUser);
        NewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LogInActivity.this,NewUserActivity.class);
                startActivityForResult(intent,0);
            }
        });

        getPW = (LinearLayout)findViewById(R.id.getPW);
        getPW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LogInActivity.this,GetLogInPwActivity.class);
                startActivityForResult(intent,0);
            }
        });

        phone = (EditText)findViewById(R.id.phone);
        pw = (EditText)findViewById(R.id.pw);

        mButton = (Button)findViewById(R.id.logIn);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both trimmed fields must be non-empty; otherwise only a toast is shown and no
                // request is made.
                if (!"".equals(phone.getText().toString().trim()) && !"".equals(pw.getText().toString().trim())) {
                    // The request runs off the main thread because loginName is a network call
                    // that can throw NetConnectionException. The dialog helpers receive mHandler,
                    // which was created with this activity on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressDlgEx.simpleModeShowHandleThread();
                                JSONObject jsonData = BaseDataService.loginName(phone.getText().toString().trim(), pw.getText().toString().trim());
                                // Code 100 is the only path that leads on to the main screen.
                                // Codes 108 and 106 each show their own message, and any other
                                // code shows the wrong phone or password message. If code 100
                                // comes with a UserInfo that parses to null, nothing is shown and
                                // the form stays open.
                                if (jsonData.getInt("code") == 100) {
                                    UserInfo userInfo = DataParser.getUserInfo(jsonData);
                                    if (userInfo != null) {
                                        if(log==1) {
                                            // The saved "date" is the current time in milliseconds
                                            // since the epoch, stored as its decimal string, and
                                            // the id is stored under "userId".
                                            Date date = new Date();
                                            SharedPreferencesUtils.put(LogInActivity.this, "userId", userInfo.getUserId());
                                            SharedPreferencesUtils.put(LogInActivity.this, "date", "" + date.getTime());
                                        }
                                        setAlias(userInfo.getUserId());
                                        gotoMain();
                                        finish();
                                    }
                                }else if(jsonData.getInt("code") == 108){
                                    DialogUtils.showPopMsgInHandleThread(LogInActivity.this,mHandler,"您的账号已被锁定，请联系管理员！");
                                }else if(jsonData.getInt("code") == 106){
                                    DialogUtils.showPopMsgInHandleThread(LogInActivity.this, mHandler, "商家账号，不能登录用户端！");
                                }else{
                                    DialogUtils.showPopMsgInHandleThread(LogInActivity.this, mHandler, "手机号或密码错误！");
                                }
                            } catch (NetConnectionException e) {
                                e.printStackTrace();
                                DialogUtils.showPopMsgInHandleThread(LogInActivity.this, mHandler, "登录失败，请稍后重试！");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogUtils.showPopMsgInHandleThread(LogInActivity.this, mHandler, "登录失败，请稍后重试！");
                            } finally {
                                progressDlgEx.closeHandleThread();
                            }
                        }
                    }).start();
                } else {
                    Toast.makeText(LogInActivity.this, "请完善手机号或密码", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void gotoMain(){
        Intent i = new Intent(
                this,
                MainFrameActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // NewUser and getPW both use request code 0, so a RESULT_OK from either screen fills the
        // form from its "phone" and "pw" extras.
        if(requestCode == 0){
            if(resultCode== Activity.RESULT_OK){
                String strPhone = data.getStringExtra("phone");
                String strPw = data.getStringExtra("pw");
                phone.setText(strPhone);
                // This puts the cursor after the phone text.
                phone.setSelection(phone.getText().toString().trim().length());
                pw.setText(strPw);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Registers the logged-in user id as the push alias
    private void setAlias(String alias) {
        // TextUtils.isEmpty catches both null and empty ids; either one shows a message and skips
        // registration.
        if (TextUtils.isEmpty(alias)) {
            DialogUtils.showPopMsgInHandleThread(LogInActivity.this, mHandler, "alias不能为空!");
            return;
        }
        // Tags are passed as null, and the outcome is delivered to mTagAliasCallback.
        JPushInterface.setAliasAndTags(getApplicationContext(), alias, null, mTagAliasCallback);
    }
    /**
     * The callback body is empty, so the result code of the alias registration is not acted on.
     */
    private TagAliasCallback mTagAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
        }

    };
}
