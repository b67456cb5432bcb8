/*
 * Shows the goods of one category: the title joins the "Name" extra with a fixed suffix. A
 * Classify2List built with the "Id" extra fills the goodsView container at full width and height.
 */
package com.valnenix.supermarket_user.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.list.Classify2List;

public class Type2_ItemActivity extends AppCompatActivity {
    private LinearLayout back;
    private TextView title;
    private LinearLayout goodsView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type2__item);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title = (TextView) findViewById(R.id.title);
        // A missing "Name" extra is concatenated as the text "null" before the suffix.
        title.setText(getIntent().getStringExtra("Name") + "商品列表");
        String categoryId = getIntent().getStringExtra("Id");
        goodsView = (LinearLayout) findViewById(R.id.goodsView);
        // The category id is handed over once at construction; nothing here refreshes the list
        // when the user returns to this screen.
        Classify2List mClassifyList = new Classify2List(Type2_ItemActivity.this, categoryId);
        goodsView.addView(mClassifyList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
}
