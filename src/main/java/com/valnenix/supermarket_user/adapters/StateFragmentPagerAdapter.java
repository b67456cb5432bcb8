package com.valnenix.supermarket_user.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valnenix.supermarket_user.fragment.StateFragment;

import java.util.List;

/**
 * One StateFragment page per order-state tab (all, to pay, to ship, to receive, done, refund).
 * Page i is the fragment at index i of the given list. The pages stay alive, so the caller can
 * refresh them through its own list.
 */
public class StateFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<StateFragment> mFragmentList;

    public StateFragmentPagerAdapter(FragmentManager fm, List<StateFragment> list) {
        super(fm);
        this.mFragmentList = list;
    }

    @Override
    public StateFragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
