/*
 * Order detail screen for the order number passed as the "orderNum" extra, shown as a ViewPager
 * and RadioGroup linked in both directions. initFragment is called once from onCreate. It creates
 * a StateOrderFragment for the first radio child and an OrderDetailsFragment for each other child,
 * all given the same order number. Activity results with request code 0 and RESULT_OK are handed
 * to the fragment on the selected page.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.adapters.MyOrderFragmentPagerAdapter;
import com.valnenix.supermarket_user.fragment.OrderDetailsFragment;
import com.valnenix.supermarket_user.fragment.StateOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsActivity extends AppCompatActivity {
    private ViewPager mviewPager;
    private List<Fragment> List_fragment;
    private RadioGroup mradioGroup;
    private String mOrderNum;
    private LinearLayout back;
    private int selIdx=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        back= (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mviewPager = (ViewPager) findViewById(R.id.vp_fragment);
        mradioGroup = (RadioGroup) findViewById(R.id.my_order_rg);
        List_fragment=new ArrayList<Fragment>();
        Intent intent=getIntent();
        // getExtras() must be non-null, so the launching intent has to carry extras; a missing
        // orderNum key gives null.
        mOrderNum=intent.getExtras().getString("orderNum");
        initFragment();
    }
    // 添加Fragment
    private void initFragment(){
        // The page count follows the radio children, so index i in List_fragment is both page i
        // and radio child i.
        for(int i=0;i<mradioGroup.getChildCount();i++){
            if(i==0){
                StateOrderFragment fragment = new StateOrderFragment(mOrderNum);
                List_fragment.add(fragment);
            }else{
                OrderDetailsFragment fragment = new OrderDetailsFragment(mOrderNum);
                List_fragment.add(fragment);
            }
        }
        MyOrderFragmentPagerAdapter adapter = new MyOrderFragmentPagerAdapter(getSupportFragmentManager(), List_fragment);
        mviewPager.setAdapter(adapter);
        mviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Swiping checks the matching radio button, whose listener then updates selIdx.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton)mradioGroup.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mradioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only undone (page 0) and done (page 1) are mapped; checking any other child
                // would leave selIdx unchanged.
                switch (checkedId) {
                    case R.id.undone:
                        mviewPager.setCurrentItem(0);
                        selIdx=0;
                        break;
                    case R.id.done:
                        mviewPager.setCurrentItem(1);
                        selIdx=1;
                        break;

                    default:
                        break;
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // When a fragment calls startActivityForResult, the support library keeps the fragment's
        // own code in the low 16 bits and uses the high bits for routing. Masking recovers that
        // code, so 0x10000 becomes 0.
        int realRequestCode = requestCode&0x0000ffff;
        if(realRequestCode == 0  &&  resultCode ==RESULT_OK){
            // Passes the result to the fragment on the currently selected page, using the masked
            // request code.
            List_fragment.get(selIdx).onActivityResult(realRequestCode, resultCode, data);
        }
    }
}
