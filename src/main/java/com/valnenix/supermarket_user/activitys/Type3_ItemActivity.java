/*
 * Shows the goods list for one category. The category name and id come from the launching intent,
 * and the name becomes the page title. A Classify3List built with the id fills the goodsView
 * container.
 */
package com.valnenix.supermarket_user.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.list.Classify3List;

public class Type3_ItemActivity extends AppCompatActivity {
    private LinearLayout back;
    private TextView title;
    private LinearLayout goodsView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type3__item);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        // A missing "Name" extra yields null, which string concatenation turns into the text null
        // at the start of the title.
        String name = getIntent().getStringExtra("Name");
        title.setText(name+"商品列表");

        String id = getIntent().getStringExtra("Id");

        goodsView = (LinearLayout) findViewById(R.id.goodsView);
        // The id is passed on unchanged. The list view built with it is added so it fills the
        // whole container in both directions.
        Classify3List classify3List = new Classify3List(this,id);
        goodsView.addView(classify3List,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

    }
}
