/*
 * Order list screen with one StateFragment page per radio button in my_order_rg, kept in step with
 * the radio group in both directions. On its first call initFragment builds the pages and
 * listeners. On later calls it refreshes only the selected page, and only if that fragment reports
 * isInit. It is called from onResume, onRestart and every radio change, so returning to the screen
 * or switching tabs reloads the visible list.
 */
package com.valnenix.supermarket_user.activitys;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.adapters.StateFragmentPagerAdapter;
import com.valnenix.supermarket_user.fragment.StateFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderCenterActivity extends AppCompatActivity {
    private ViewPager mViewPager;
    private List<StateFragment> List_fragment;
    private RadioGroup mRadioGroup;
    private LinearLayout back;
    /**
     * Index of the selected page, set by the radio listener. initFragment uses it to pick which
     * fragment to refresh.
     */
    private int selIdx=0;
    @Override
    public void onResume() {
        // onResume runs after onCreate on first launch, so the pages are first built here; the
        // list stays empty until then.
        initFragment();
        super.onResume();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_center);
        mViewPager = (ViewPager) findViewById(R.id.vp_fragment);
        mRadioGroup = (RadioGroup) findViewById(R.id.my_order_rg);
        List_fragment=new ArrayList<StateFragment>();
        back= (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    // 添加Fragment
    private void initFragment() {
        // A non-empty list means setup has already run, so this branch only refreshes the current
        // page.
        if (List_fragment.size() > 0) {
            StateFragment fragment = List_fragment.get(selIdx);
            if (fragment.isInit) {
                fragment.refresh();
            }
        } else {
            // Creates one fragment per radio child and passes its index to
            // StateFragment.getInstance(i), so page i corresponds to child i.
            for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
                StateFragment fragment = StateFragment.getInstance(i);
                List_fragment.add(fragment);
            }
            StateFragmentPagerAdapter adapter = new StateFragmentPagerAdapter(
                    getSupportFragmentManager(), List_fragment);
            mViewPager.setAdapter(adapter);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                // Swiping checks the matching radio button, which fires the radio listener and so
                // also refreshes that page.
                @Override
                public void onPageSelected(int position) {
                    ((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps each radio id to its page: all 0, obligation 1, waitConsignment 2,
                    // forGood 3, offStocks 4, forRefund 5. This order must match the children of
                    // my_order_rg.
                    switch (checkedId) {
                        case R.id.all:
                            mViewPager.setCurrentItem(0);
                            selIdx=0;
                            initFragment();
                            break;
                        case R.id.obligation:
                            mViewPager.setCurrentItem(1);
                            selIdx=1;
                            initFragment();
                            break;
                        case R.id.waitConsignment:
                            mViewPager.setCurrentItem(2);
                            selIdx=2;
                            initFragment();
                            break;
                        case R.id.forGood:
                            mViewPager.setCurrentItem(3);
                            selIdx=3;
                            initFragment();
                            break;
                        case R.id.offStocks:
                            mViewPager.setCurrentItem(4);
                            selIdx=4;
                            initFragment();
                            break;
                        case R.id.forRefund:
                            mViewPager.setCurrentItem(5);
                            selIdx=5;
                            initFragment();
                            break;
                        default:
                            break;
                    }
                }
            });
            // The launcher picks the first tab with the int extra "state", which defaults to 0 and
            // must be a valid child index. The listener is already attached, so checking the child
            // moves the pager and sets selIdx; with the order above, state 3 opens forGood.
            int state=getIntent().getIntExtra("state",0);
            RadioButton button = (RadioButton) mRadioGroup.getChildAt(state);
            button.setChecked(true);
        }
    }
    @Override
    protected void onRestart() {
        // Returning from the stopped state refreshes the selected page here, and onResume then
        // calls initFragment again.
        initFragment();
        super.onRestart();
    }
}
