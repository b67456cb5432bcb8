/*
 * Adds a ZFB account for the current user from a typed name, the account string in the zfb field,
 * and the 0/1 flag toggled by the tolerant row. Once both text fields are non-blank, setAddZfbCard
 * runs on a worker thread. The result code is handled on the UI thread through mHandler: success
 * marks the result RESULT_OK and closes the screen, and a duplicate keeps the form open with a
 * message.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class AddNewZFBActivity extends AppCompatActivity {

    private LinearLayout back;
    private Button ok;
    private EditText name,zfb;

    private ProgressDialogEx progressDlgEx;
    private Handler mHandler = new Handler();

    private ImageView tolerant;
    private LinearLayout tolerant_ll;
    /**
     * Holds 0 or 1, flipped by taps on tolerant_ll, and sent as "0" or "1".
     */
    private int isTolerant=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_zfb);

        progressDlgEx = new ProgressDialogEx(AddNewZFBActivity.this, mHandler);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        tolerant_ll = (LinearLayout) findViewById(R.id.tolerant_ll);
        tolerant = (ImageView) findViewById(R.id.tolerant);
        tolerant_ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isTolerant == 0) {
                    tolerant.setImageResource(R.mipmap.choose_point);
                    isTolerant = 1;
                } else {
                    tolerant.setImageResource(R.mipmap.tolerant);
                    isTolerant = 0;
                }
            }
        });

        name = (EditText) findViewById(R.id.name);
        zfb = (EditText) findViewById(R.id.zfb);

        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // name is checked before zfb; a blank trimmed field shows its own toast and no
                // request is sent.
                if(!"".equals(name.getText().toString().trim())){
                    if(!"".equals(zfb.getText().toString().trim())){
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressDlgEx.simpleModeShowHandleThread();
                                    // Arguments, in order: user id, trimmed account, trimmed name,
                                    // and the flag as a string.
                                    JSONObject jsonData = BaseDataService.setAddZfbCard(Data.getInstance().userInfo.getUserId(), zfb.getText().toString().trim(), name.getText().toString().trim(), isTolerant + "");
                                    final int code = jsonData.getInt("code");
                                    // code is final so the runnable can read it; the switch runs
                                    // on the UI thread because it shows Toasts and finishes the
                                    // activity.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only 100 and 103 are handled; any other code leaves
                                            // the screen open with no message.
                                            switch (code){
                                                case 100:
                                                    DialogUtils.showPopMsgInHandleThread(AddNewZFBActivity.this, mHandler, "支付宝账号添加成功");
                                                    Intent intent = new Intent(AddNewZFBActivity.this,ZFBManageActivity.class);
                                                    // A caller waiting for a result sees success. The
                                                    // intent carries no extras.
                                                    setResult(RESULT_OK,intent);
                                                    // setResult comes before finish, so the result is
                                                    // recorded when the activity closes.
                                                    finish();
                                                    break;
                                                case 103:
                                                    Toast.makeText(AddNewZFBActivity.this, "此账号已存在不能重复添加", Toast.LENGTH_SHORT).show();
                                                    break;
                                            }
                                        }
                                    });
                                } catch (NetConnectionException e) {
                                    e.printStackTrace();
                                    DialogUtils.showPopMsgInHandleThread(AddNewZFBActivity.this, mHandler, "支付宝账号添加失败");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    DialogUtils.showPopMsgInHandleThread(AddNewZFBActivity.this, mHandler, "支付宝账号添加失败");
                                } finally {
                                    // Closes the progress dialog on success, on error and on any
                                    // unhandled code.
                                    progressDlgEx.closeHandleThread();
                                }
                            }
                        }).start();
                    }else{
                        Toast.makeText(AddNewZFBActivity.this, "请输入支付宝账号", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(AddNewZFBActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }
}
