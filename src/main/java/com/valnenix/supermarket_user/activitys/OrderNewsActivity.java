/*
 * Order message screen. It fills orderNewsGroup with an OrderNewsList view sized to fill the
 * container, and asks that list to refresh each time the activity restarts, such as when the user
 * comes back from another screen.
 */
package com.valnenix.supermarket_user.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.list.OrderNewsList;

public class OrderNewsActivity extends AppCompatActivity {
    private LinearLayout back;
    private LinearLayout orderNewsGroup;
    private OrderNewsList mOrderNewsList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_news);
        back= (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        orderNewsGroup= (LinearLayout) findViewById(R.id.orderNewsGroup);
        mOrderNewsList = new OrderNewsList(this);
        orderNewsGroup.addView(mOrderNewsList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

    }

    @Override
    protected void onRestart() {
        // onCreate runs only once per instance, so this restart hook is what reloads the list
        // after the user returns.
        mOrderNewsList.startRefresh();
        super.onRestart();
    }
}
