/*
 * Shows a screen whose back row closes it, whose add entry opens AddNewBandCarActivity, and whose
 * container is filled with a single BankList view.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.list.BankList;

/*绑定银行卡*/
public class BandCarManageActivity extends AppCompatActivity {

    private LinearLayout back;
    private TextView addBandCar;
    private LinearLayout bankList;//已绑定银行卡列表
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_car_manage);
        back= (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addBandCar= (TextView) findViewById(R.id.addBandCar);
        addBandCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(BandCarManageActivity.this,AddNewBandCarActivity.class);
                startActivity(intent);

            }
        });
        bankList= (LinearLayout) findViewById(R.id.bankList);
        // The BankList is built with this activity as its context and ends up as the container's
        // only child after the next two calls.
        BankList b=new BankList(this);
        // Clearing first drops any children the layout declared for the container, so the BankList
        // fills it at full width and height.
        bankList.removeAllViews();
        bankList.addView(b,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
    }
}
