/*
 * Shows search results by adding a SearchGoodsList to the goodsView container. The list is built
 * from the search text and searchNum given to the constructor, which are kept only in fields. A
 * new list is created each time the view is created, and it fills the container in both
 * directions.
 */
package com.valnenix.supermarket_user.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.list.SearchGoodsList;

/**
 * 搜索物品的Fragment
 */

@SuppressLint("ValidFragment")
public class GoodsFragment extends Fragment {
    private View mView;
    private LinearLayout goodsView;
    private int mSearchNum;
    private String mGoods;

    public GoodsFragment(int searchNum, String goods) {
        mSearchNum = searchNum;
        mGoods = goods;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_goods, container, false);
        goodsView = (LinearLayout) mView.findViewById(R.id.goodsView);
        SearchGoodsList searchGoodsList = new SearchGoodsList(getContext(), mGoods, mSearchNum);
        goodsView.addView(searchGoodsList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return mView;
    }
}
