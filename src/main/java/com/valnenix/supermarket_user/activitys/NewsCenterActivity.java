/*
 * Message center menu. The back row closes the screen, and each of the other four rows (order,
 * withdrawal, sales and system) starts its own news screen with a plain intent carrying no extras
 * and expecting no result.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.valnenix.supermarket_user.R;

public class NewsCenterActivity extends AppCompatActivity {
    private LinearLayout back;
    private LinearLayout orderNews;
    private LinearLayout sellNews;
    private LinearLayout systemNews;
    private LinearLayout withDrawNews;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_center);
        back= (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        orderNews= (LinearLayout) findViewById(R.id.orderNews);
        orderNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row starts its screen on top of this one without finishing it, so going
                // back from a news screen returns here.
                Intent intent=new Intent(NewsCenterActivity.this,OrderNewsActivity.class);
                startActivity(intent);
            }
        });
        // This field is bound to the view with id withdrawNews; the other rows use ids spelled the
        // same as their fields.
        withDrawNews= (LinearLayout) findViewById(R.id.withdrawNews);
        withDrawNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(NewsCenterActivity.this,WithDrawNewsActivity.class);
                startActivity(intent);
            }
        });
        sellNews= (LinearLayout) findViewById(R.id.sellNews);
        sellNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(NewsCenterActivity.this,SellNewsActivity.class);
                startActivity(intent);
            }
        });
        systemNews= (LinearLayout) findViewById(R.id.systemNews);
        systemNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(NewsCenterActivity.this,SystemNewsActivity.class);
                startActivity(intent);
            }
        });
    }
}
