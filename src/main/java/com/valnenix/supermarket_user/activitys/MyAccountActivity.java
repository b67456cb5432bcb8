/*
 * Account screen showing the user's avatar, name and three balances, with links to gift,
 * withdrawal, top-up and three code screens. It starts from the userInfo held in the Data
 * singleton and refreshes the balances from the server on a worker thread, posting the results
 * back through mHandler. Balances are refreshed again on onRestart when the shared isChange flag
 * is set, and from the singleton when the gift or withdrawal screens return.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.UserInfo;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends AppCompatActivity {
    private LinearLayout back;
    /**
     * Starts as the singleton's userInfo and is replaced by each server refresh or result
     * callback.
     */
    private UserInfo mUserInfo;
    private ProgressDialogEx progressDlgEx;
    private Handler mHandler = new Handler();
    private CircleImageView user_src;
    private TextView user_name;
    private TextView WhiteIntegral;
    private TextView BlueIntegral;
    private TextView ElectronIntegral;
    private LinearLayout present;
    private LinearLayout accoutDraw;
    private LinearLayout chongzhi;
    private LinearLayout wcode;
    private LinearLayout bcode;
    private LinearLayout ecode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        progressDlgEx = new ProgressDialogEx(this, mHandler);
        // The singleton must already hold a user here; the icon, name and user id are read from it
        // straight away.
        mUserInfo = Data.getInstance().userInfo;
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        user_src = (CircleImageView) findViewById(R.id.user_src);
        ImageLoader.getInstance().displayImage(Define.BASEADDR1 + mUserInfo.getIcon(), user_src, Define.getDisplayImageOptions());
        user_name = (TextView) findViewById(R.id.user_name);
        user_name.setText(mUserInfo.getUserName());
        // These three fields stay empty until getUserInfo or onActivityResult fills them.
        WhiteIntegral = (TextView) findViewById(R.id.WhiteIntegral);
        BlueIntegral = (TextView) findViewById(R.id.BlueIntegral);
        ElectronIntegral = (TextView) findViewById(R.id.ElectronIntegral);
        present = (LinearLayout) findViewById(R.id.present);
        present.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivity.this, PresentActivity.class);
                // Request code 1 is handled in onActivityResult whatever result comes back.
                startActivityForResult(intent, 1);
            }
        });
        accoutDraw = (LinearLayout) findViewById(R.id.accoutDraw);
        accoutDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivity.this, AccoutDrawActivity.class);
                // Request code 2 only updates the screen when the withdrawal screen returns
                // RESULT_OK.
                startActivityForResult(intent, 2);
            }
        });
        chongzhi = (LinearLayout) findViewById(R.id.chongzhi);
        chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivity.this, ChongzhiActivity.class);
                startActivity(intent);
            }
        });
        wcode = (LinearLayout) findViewById(R.id.wcode);
        wcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivity.this, WcodeActivity.class);
                startActivity(intent);
            }
        });
        bcode = (LinearLayout) findViewById(R.id.bcode);
        bcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivity.this, BcodeActivity.class);
                startActivity(intent);
            }
        });
        ecode = (LinearLayout) findViewById(R.id.ecode);
        ecode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivity.this, EcodeActivity.class);
                startActivity(intent);
            }
        });
        // First load of the balances, which are not taken from the cached user.
        getUserInfo();
    }

    private void getUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The dialog is shown through the handler, since this runs on a worker thread.
                    progressDlgEx.simpleModeShowHandleThread();
                    JSONObject jsonObject = BaseDataService.userData(mUserInfo.getUserId());
                    // The parsed response replaces the local user, so later calls use the fresh id
                    // and balances.
                    mUserInfo = DataParser.getUserInfo(jsonObject);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Concatenating with "" turns each numeric value into text for the
                            // TextViews.
                            WhiteIntegral.setText("" + mUserInfo.getBalance());
                            BlueIntegral.setText("" + mUserInfo.getScore());
                            ElectronIntegral.setText("" + mUserInfo.getCoin());
                        }
                    });
                } catch (NetConnectionException e) {
                    // Failures are only logged; the balance views keep their previous text.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and failure alike, so the progress dialog never stays open.
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is cleared before reloading, so each time it is set causes exactly one refresh.
        if (Data.getInstance().isChange) {
            Data.getInstance().isChange = false;
            getUserInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //赠送积分
        if (requestCode == 1) {
            // After the gift screen only the balance view is redrawn, from the singleton's user
            // rather than the server.
            mUserInfo = Data.getInstance().userInfo;
            WhiteIntegral.setText("" + mUserInfo.getBalance());
        }
        //账户提款
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // After a successful withdrawal only the score view is redrawn, again from the
                // singleton's user.
                mUserInfo = Data.getInstance().userInfo;
                BlueIntegral.setText("" + mUserInfo.getScore());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
