/*
 * Shows the goods of one category. It reads CategoryId and CategoryName from the launching intent,
 * titles the screen with the name plus a fixed suffix, and fills the goodsView container with a
 * Home1GoodsList built for that id. The back row closes the screen.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.list.Home1GoodsList;

public class Home1ListActivity extends AppCompatActivity {

    private LinearLayout back,goodsView;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home1_list);

        Intent intent = getIntent();
        // getExtras returns null when the intent carries no extras, so the launcher must always
        // supply this bundle or the next line throws.
        Bundle b = intent.getExtras();
        String CategoryId = b.getString("CategoryId");
        String CategoryName = b.getString("CategoryName");

        back = (LinearLayout)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView)findViewById(R.id.title);
        title.setText(CategoryName+"列表");

        goodsView = (LinearLayout)findViewById(R.id.goodsView);

        Home1GoodsList home1GoodsList = new Home1GoodsList(Home1ListActivity.this,CategoryId);
        // The list view is added so that it fills goodsView in both width and height.
        goodsView.addView(home1GoodsList,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

    }
}
