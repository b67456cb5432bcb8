/*
 * Shows a menu with two password options. One row opens the login password screen and the other
 * opens the payment password screen. Back just closes the menu.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.valnenix.supermarket_user.R;

public class AlterPassWordActivity extends AppCompatActivity {

    private LinearLayout back;
    private LinearLayout alterpassword;
    private LinearLayout alterpassword2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_pass_word);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        alterpassword = (LinearLayout) findViewById(R.id.alterpassword);
        alterpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a new screen on top of this menu, and the menu stays on the
                // back stack.
                Intent intent = new Intent(AlterPassWordActivity.this, AlterLoginPwActivity.class);
                startActivity(intent);
            }
        });

        alterpassword2 = (LinearLayout) findViewById(R.id.alterpassword2);
        alterpassword2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlterPassWordActivity.this,AlterPayPwActivity.class);
                startActivity(intent);
            }
        });
    }
}
