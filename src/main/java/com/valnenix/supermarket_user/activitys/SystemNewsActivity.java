/*
 * Shows a SystemNewsList in the layout container with id sellNewsGroup and refreshes it each time
 * the user returns to this screen. The container field keeps the name of that view id.
 */
package com.valnenix.supermarket_user.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.list.SystemNewsList;

public class SystemNewsActivity extends AppCompatActivity {
    private LinearLayout back;

    private SystemNewsList mSystemNewsList;
    private LinearLayout sellNewsGroup;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_news);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sellNewsGroup = (LinearLayout) findViewById(R.id.sellNewsGroup);
        mSystemNewsList = new SystemNewsList(SystemNewsActivity.this);
        sellNewsGroup.addView(mSystemNewsList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * onRestart fires only when coming back from a stopped state, so startRefresh is called on
     * returns and not at first launch.
     */
    protected void onRestart() {
        mSystemNewsList.startRefresh();
        super.onRestart();
    }
}
