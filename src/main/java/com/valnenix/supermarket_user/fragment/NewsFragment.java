/*
 * Shows one tab of a message list. getInstance stores the tab position in the argument bundle, and
 * onCreate reads it back. onCreateView builds a WithDrawNewsList for the type code that the tab
 * stands for and adds it to the state container. refresh passes a refresh request on to that list.
 */
package com.valnenix.supermarket_user.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.list.WithDrawNewsList;

/**
 * 平台消息的Fragment
 */

public class NewsFragment extends Fragment {
    private View mView;
    /**
     * Set from the arguments in onCreate, which runs before onCreateView, so the switch there sees
     * the right tab.
     */
    private int tabIndex;
    private LinearLayout state;
    private WithDrawNewsList mNewsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_state, container, false);
        state = (LinearLayout) mView.findViewById(R.id.state);
        // Tab positions map to type codes out of order: 0 → "4", 1 → "2", 2 → "1", 3 → "3". Any
        // other index adds no list and leaves mNewsList null.
        switch (tabIndex) {
            case 0:
                getWithdraw("4");
                break;
            case 1:
                getWithdraw("2");
                break;
            case 2:
                getWithdraw("1");
                break;
            case 3:
                getWithdraw("3");
                break;
        }
        return mView;
    }

    /**
     * Builds the list for the given type code and keeps it in mNewsList so refresh can reach it.
     * The list fills the container in both directions.
     */
    private void getWithdraw(String rechargeType) {
        mNewsList = new WithDrawNewsList(getContext(), rechargeType);
        state.addView(mNewsList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Use this factory rather than the bare constructor. The tab goes into the argument bundle,
     * which onCreate reads and which is kept when the fragment is recreated.
     */
    public static NewsFragment getInstance(int tabIndex) {
        NewsFragment sf = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tabIndex", tabIndex);
        sf.setArguments(bundle);
        return sf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabIndex = getArguments().getInt("tabIndex");
    }

    /**
     * Only works after onCreateView has added a list; before that, or for an unmapped tab,
     * mNewsList is null.
     */
    public void refresh() {
        //刷新列表
        mNewsList.startRefresh();
    }

}
