/*
 * Lets the signed-in user set a password by typing it twice. The click handler checks on the UI
 * thread that both trimmed entries are non-empty and equal, and only then calls setPw. On a
 * mismatch it clears both fields. setPw sends the user id from the Data singleton and the first
 * entry to BaseDataService.setPw on a worker thread while a progress dialog shows. It reports the
 * outcome through DialogUtils popups posted via mHandler.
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
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends AppCompatActivity {
    /**
     * Created on the main thread so popups posted from setPw's worker thread are shown there.
     */
    private Handler mHandler = new Handler();
    private ProgressDialogEx mProgressDialogEx;

    private LinearLayout back;
    private EditText one, two;
    private Button ok;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        mProgressDialogEx = new ProgressDialogEx(this, mHandler);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        one = (EditText) findViewById(R.id.one);
        two = (EditText) findViewById(R.id.two);
        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both entries are trimmed before checking and comparing, so "abc " and "abc"
                // count as the same password.
                if (!"".equals(one.getText().toString().trim()) && !"".equals(two.getText().toString().trim())) {
                    if (one.getText().toString().trim().equals(two.getText().toString().trim())) {
                        setPw();
                    } else {
                        Toast.makeText(SetPasswordActivity.this, "密码不一致！", Toast.LENGTH_SHORT).show();
                        // Clearing both fields makes the user retype the pair instead of fixing
                        // just one.
                        one.setText("");
                        two.setText("");
                    }
                } else {
                    Toast.makeText(SetPasswordActivity.this, "请输入内容！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Meant to be called only after the click handler's checks; it reads the first field again on
     * the worker thread and relies on it matching the second.
     */
    private void setPw() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mProgressDialogEx.simpleModeShowHandleThread();
                    JSONObject jsonObject = BaseDataService.setPw(Data.getInstance().userInfo.getUserId(), one.getText().toString().trim());
                    int code = jsonObject.getInt("code");
                    // Code 100 shows a success popup and closes the screen. Code 103 shows a
                    // different popup and leaves the screen open. Any other code shows nothing
                    // beyond the progress dialog closing.
                    if (code == 100) {
                        DialogUtils.showPopMsgInHandleThread(SetPasswordActivity.this, mHandler, "修改成功！");
                        finish();
                    } else if (code == 103) {
                        DialogUtils.showPopMsgInHandleThread(SetPasswordActivity.this, mHandler, "二级密码已修改，请去修改密码！");
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(SetPasswordActivity.this, mHandler, "修改失败！");
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(SetPasswordActivity.this, mHandler, "修改失败！");
                } finally {
                    // Closes the progress dialog whether the request succeeded, returned another
                    // code or threw.
                    mProgressDialogEx.closeHandleThread();
                }
            }
        }).start();
    }
}
