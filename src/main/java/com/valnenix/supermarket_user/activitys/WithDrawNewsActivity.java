/*
 * Shows withdrawal notices split into pages, one NewsFragment per child of the radio group, held
 * in a ViewPager. Fragments and listeners are built by initFragment on the first onResume, after
 * onCreate has found the views. Later calls only refresh the page at selIdx. The pager and the
 * radio group are kept in step both ways: a swipe checks the matching button, and a checked button
 * moves the pager and records selIdx.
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
import com.valnenix.supermarket_user.adapters.NewsFragmentPagerAdapter;
import com.valnenix.supermarket_user.fragment.NewsFragment;

import java.util.ArrayList;
import java.util.List;

public class WithDrawNewsActivity extends AppCompatActivity {
    private LinearLayout back;

    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;

    /** 判断当前所选为第几页 */
    private int selIdx = 0;

    /**
     * Empty until the first initFragment, and its size being zero is what marks that first call.
     */
    private List<NewsFragment> List_fragment;

    private NewsFragment mFragment;

    /**
     * initFragment runs before the superclass call. onCreate has already filled the view fields
     * and created the empty list it needs.
     */
    @Override
    public void onResume() {
        initFragment();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_draw_news);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mViewPager = (ViewPager) findViewById(R.id.vp_fragment);
        mRadioGroup = (RadioGroup) findViewById(R.id.my_order_rg);

        List_fragment = new ArrayList<NewsFragment>();
    }

    private void initFragment() {
        // selIdx only takes values 0 to 3 from the switch below, so this get needs at least that
        // many fragments, one per radio group child.
        if (List_fragment.size() > 0) {

            // 刷新当前页
            NewsFragment fragment = List_fragment.get(selIdx);
            fragment.refresh();

        } else {
            // 初始化fragment
            for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
                mFragment = NewsFragment.getInstance(i);
                List_fragment.add(mFragment);
            }
            NewsFragmentPagerAdapter adapter = new NewsFragmentPagerAdapter(
                    getSupportFragmentManager(), List_fragment);
            mViewPager.setAdapter(adapter);

            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // The child at the page position is cast to RadioButton, so every child of the
                // group must be one. Checking it fires the checked-change listener, which sets the
                // same page again and updates selIdx.
                @Override
                public void onPageSelected(int arg0) {
                    ((RadioButton) mRadioGroup.getChildAt(arg0)).setChecked(true);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            mRadioGroup
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Maps each button id to a fixed page: all is 0, success is 1, waiting
                            // is 2, fail is 3. Any other id leaves the pager and selIdx unchanged.
                            switch (checkedId) {
                                case R.id.all: {
                                    mViewPager.setCurrentItem(0);
                                    selIdx = 0;
                                }
                                break;
                                case R.id.success: {
                                    mViewPager.setCurrentItem(1);
                                    selIdx = 1;
                                }
                                break;
                                case R.id.waiting: {
                                    mViewPager.setCurrentItem(2);
                                    selIdx = 2;
                                }
                                break;
                                case R.id.fail: {
                                    mViewPager.setCurrentItem(3);
                                    selIdx = 3;
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    });
            // 默认选中“全部”
            ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
        }
    }

    @Override
    protected void onRestart() {
        // Runs before onResume on a return to this screen, so the current page's refresh is
        // triggered from both callbacks.
        initFragment();
        super.onRestart();
    }
}
