/*
 * Settings menu that opens the address, bank card, Alipay account and message-setting pages
 * directly. The password entry first asks the server, on a worker thread with the progress dialog,
 * whether a second-level password exists, then opens either the change page or the set page from
 * the UI thread.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.R;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

/*设置*/
public class SetActivity extends AppCompatActivity {

    private LinearLayout back;
    private LinearLayout address;//收货地址
    private LinearLayout bankCard;//银行卡管理
    private LinearLayout zfb;//支付宝账号管理
    private LinearLayout password;//密码管理
    private LinearLayout inforSet;//消息设置
    private ProgressDialogEx progressDlgEx;
    /**
     * Created on the main thread; isChangePwd posts the page switch through it because
     * startActivity is run on the UI thread here.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        progressDlgEx = new ProgressDialogEx(this, mHandler);
        init();
    }

    private void init() {
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        address = (LinearLayout) findViewById(R.id.address);
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sub-pages are started without expecting a result, so this menu reloads
                // nothing when they return.
                startActivity(new Intent(SetActivity.this, AlterAddressActivity.class));
            }
        });
        bankCard = (LinearLayout) findViewById(R.id.bankCard);
        bankCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SetActivity.this, BandCarManageActivity.class));
            }
        });
        zfb = (LinearLayout) findViewById(R.id.zfb);
        zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SetActivity.this, ZFBManageActivity.class));
            }
        });
        password = (LinearLayout) findViewById(R.id.password);
        password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target page is decided only after the server answers, so a tap first shows
                // the progress dialog.
                isChangePwd();
            }
        });
        inforSet = (LinearLayout) findViewById(R.id.inforSet);
        inforSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SetActivity.this, AlterInforSetActivity.class));
            }
        });
    }

    /**
     * 判断有无设置过二级密码：100 已设置，进入密码管理；否则先设置二级密码
     */
    private void isChangePwd() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    JSONObject jsonData = BaseDataService.isChangePwd(Data.getInstance().userInfo.getUserId());
                    // Any code other than 100, including a server error code, counts as no
                    // password set and leads to SetPasswordActivity.
                    final boolean isChange = jsonData.getInt("code") == 100;
                    // The choice is made on the worker thread and carried out on the UI thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isChange) {
                                startActivity(new Intent(SetActivity.this, AlterPassWordActivity.class));
                            } else {
                                startActivity(new Intent(SetActivity.this, SetPasswordActivity.class));
                            }
                        }
                    });
                } catch (NetConnectionException e) {
                    // On a network or JSON error no page opens and nothing is shown beyond the
                    // stack trace.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Always closes the dialog, whichever page opens or whether none does.
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }
}
