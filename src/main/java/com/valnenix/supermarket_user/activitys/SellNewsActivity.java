/*
 * Hosts a SellNewsList view inside the sellNewsGroup container and asks it to refresh each time
 * the user comes back to this screen, for example after visiting another activity.
 */
package com.valnenix.supermarket_user.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.list.SellNewsList;

public class SellNewsActivity extends AppCompatActivity {
    private LinearLayout back;

    private SellNewsList mSellNewsList;
    private LinearLayout sellNewsGroup;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_news);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sellNewsGroup = (LinearLayout) findViewById(R.id.sellNewsGroup);
        mSellNewsList = new SellNewsList(SellNewsActivity.this);
        sellNewsGroup.addView(mSellNewsList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * onRestart runs only when returning from the stopped state, not on first launch, so
     * startRefresh is called on each return and not at creation.
     */
    protected void onRestart() {
        mSellNewsList.startRefresh();
        super.onRestart();
    }
}
