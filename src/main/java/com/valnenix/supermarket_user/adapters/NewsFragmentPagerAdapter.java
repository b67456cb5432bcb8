package com.valnenix.supermarket_user.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valnenix.supermarket_user.fragment.NewsFragment;

import java.util.List;

/**
 * One NewsFragment page per radio tab of the withdrawal notices screen.
 * Page i is the fragment at index i of the given list. The pages stay alive, so the caller can
 * refresh them through its own list.
 */
public class NewsFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<NewsFragment> mFragmentList;

    public NewsFragmentPagerAdapter(FragmentManager fm, List<NewsFragment> list) {
        super(fm);
        this.mFragmentList = list;
    }

    @Override
    public NewsFragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
