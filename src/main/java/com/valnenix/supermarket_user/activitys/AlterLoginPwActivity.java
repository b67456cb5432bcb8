/*
 * Changes the login password. The screen checks the three fields locally and then sends the old
 * and new password with the current user id on a background thread. A code of 100 clears the saved
 * user id and closes the screen. A code of 102 shows a wrong-password message. Other codes and
 * exceptions are only logged.
 */
package com.valnenix.supermarket_user.activitys;

import android.os.Bundle;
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
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterLoginPwActivity extends AppCompatActivity {

    private LinearLayout back;
    private EditText oldpw;
    private EditText newpw;
    private EditText new2pw;
    private Button ok;
    private ProgressDialogEx progressDlgEx;

    // 这种方式定义的Handler，将会与当前线程的Message Queue关联
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_login_pw);
        progressDlgEx = new ProgressDialogEx(this,mHandler);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        oldpw = (EditText) findViewById(R.id.oldpw);
        newpw = (EditText) findViewById(R.id.newpw);
        new2pw = (EditText) findViewById(R.id.new2pw);

        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: old password, new password, confirmation, then whether the
                // two new entries match. Only the first failing check shows its toast.
                if (!"".equals(oldpw.getText().toString().trim())){
                    if (!"".equals(newpw.getText().toString().trim())){
                        if (!"".equals(new2pw.getText().toString().trim())){
                            // Both entries are compared after trimming, so surrounding spaces are
                            // ignored.
                            if (new2pw.getText().toString().trim().equals(newpw.getText().toString().trim())){
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            progressDlgEx.simpleModeShowHandleThread();
                                            // Sends the confirmation text as the new password. It
                                            // equals the new-password field, as checked above.
                                            JSONObject json = BaseDataService.updatapwd(Data.getInstance().userInfo.getUserId(),oldpw.getText().toString().trim(),new2pw.getText().toString().trim());
                                            int code = json.getInt("code");
                                            if (code == 100){
                                                // Stores an empty user id in the shared preferences
                                                // after a successful change, then closes this
                                                // screen.
                                                SharedPreferencesUtils.put(AlterLoginPwActivity.this,"userId","");
                                                finish();
                                            }else if(code == 102){
                                                DialogUtils.showPopMsgInHandleThread(AlterLoginPwActivity.this,mHandler,"密码错误，请重新确认");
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
                            }else {
                                Toast.makeText(AlterLoginPwActivity.this,"前后密码不一致",Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(AlterLoginPwActivity.this,"请输入确认密码",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(AlterLoginPwActivity.this,"请输入新密码",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(AlterLoginPwActivity.this,"请输入旧密码",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
