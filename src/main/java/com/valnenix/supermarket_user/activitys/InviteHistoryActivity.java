/*
 * Shows the invite history: an InviteList view is created with this activity as its context and
 * added to fill the history container, and the back row closes the activity.
 */
package com.valnenix.supermarket_user.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.list.InviteList;

public class InviteHistoryActivity extends AppCompatActivity {

    private LinearLayout back;
    private LinearLayout history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_history);

        back = (LinearLayout)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        history = (LinearLayout)findViewById(R.id.history);
        // The list is built in code and added at runtime, so history serves only as its container.
        InviteList inviteList = new InviteList(InviteHistoryActivity.this);
        history.addView(inviteList,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
    }
}
