/*
 * Manages the user's ZFB accounts. A ZFBList fills the ZFBlist container, and addZFB opens
 * AddNewZFBActivity for a result. When that screen returns RESULT_OK for request code 0, the same
 * ZFBList instance is told to refresh, so a new entry shows without rebuilding the view.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.list.ZFBList;

public class ZFBManageActivity extends AppCompatActivity {
    private LinearLayout back;
    private TextView addZFB;
    private LinearLayout ZFBListView;

    /**
     * Kept as a field so onActivityResult can refresh the instance that is on screen.
     */
    private ZFBList zfbList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zfbmanage);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addZFB = (TextView) findViewById(R.id.addZFB);
        addZFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZFBManageActivity.this,AddNewZFBActivity.class);
                // Request code 0 is the value onActivityResult checks for.
                startActivityForResult(intent,0);
            }
        });

        ZFBListView = (LinearLayout) findViewById(R.id.ZFBlist);
        zfbList = new ZFBList(this);
        // Clears the container first so the list is its only child.
        ZFBListView.removeAllViews();
        ZFBListView.addView(zfbList,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a canceled add screen, leaves the list as it is.
        if (requestCode == 0 && resultCode == RESULT_OK){
            zfbList.startRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
