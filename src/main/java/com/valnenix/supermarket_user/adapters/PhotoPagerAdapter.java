package com.valnenix.supermarket_user.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valnenix.supermarket_user.fragment.PhotoFragment;

import java.util.List;

/**
 * One PhotoFragment page per image of a review.
 * Page i is the fragment at index i of the given list. The pages stay alive, so the caller can
 * refresh them through its own list.
 */
public class PhotoPagerAdapter extends FragmentPagerAdapter {
    private List<PhotoFragment> mFragmentList;

    public PhotoPagerAdapter(FragmentManager fm, List<PhotoFragment> list) {
        super(fm);
        this.mFragmentList = list;
    }

    @Override
    public PhotoFragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
