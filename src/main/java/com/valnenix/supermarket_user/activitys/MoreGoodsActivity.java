/*
 * Shows the goods of one shop: the shop id from the starting intent and the header TextView are
 * handed to a MoreGoodsList view, which fills the screen's container.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.list.MoreGoodsList;

public class MoreGoodsActivity extends AppCompatActivity {
    private LinearLayout back;
    private TextView title;
    private LinearLayout goodsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_goods);
        Intent intent = getIntent();
        // Shop id passed under the "ShopId" extra; it is null if the caller did not set it.
        String shopId = intent.getStringExtra("ShopId");
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        goodsView = (LinearLayout) findViewById(R.id.goodsView);
        // The title view is passed in so the list view can set the header text itself.
        MoreGoodsList view = new MoreGoodsList(this,shopId,title);
        goodsView.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }
}
