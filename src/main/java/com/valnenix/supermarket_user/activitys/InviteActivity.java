/*
 * Shows the user's invite code, which is their user id, and shares an invitation text containing
 * it. A third button opens the invite history. Data is read once from the shared user info when
 * the page opens.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.Data;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.UserInfo;
import com.valnenix.utils.UmengShareUtils;

/*邀请会员*/
public class InviteActivity extends AppCompatActivity {

    private LinearLayout back;
    private TextView inviteCode;//我的邀请码（注册时填写的邀请码）
    private Button share;//分享邀请
    private LinearLayout history;//邀请记录
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        // Taken once in onCreate, so a profile change while this page is open does not show until
        // it is reopened.
        mUserInfo = Data.getInstance().userInfo;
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
        inviteCode = (TextView) findViewById(R.id.inviteCode);
        // The invite code shown is the user id itself.
        inviteCode.setText(mUserInfo.getUserId());
        share = (Button) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share text and image are built on each tap; the icon value is passed as stored,
                // a path relative to the server base.
                UmengShareUtils shareUtils = new UmengShareUtils(InviteActivity.this, "邀请您注册会员，注册时请填写邀请码：" + mUserInfo.getUserId(), mUserInfo.getIcon());
                shareUtils.share();
            }
        });
        history = (LinearLayout) findViewById(R.id.history);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the invite history page; no result is expected.
                startActivity(new Intent(InviteActivity.this, InviteHistoryActivity.class));
            }
        });
    }
}
