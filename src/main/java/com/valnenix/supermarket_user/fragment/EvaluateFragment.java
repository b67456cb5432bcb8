/*
 * Shows the evaluations for one goods item by placing an EvaluateList view inside the
 * evaluate_show container. The item travels in the argument bundle under detailsGoods. The
 * one-argument constructor sets it there, and onCreateView reads it back.
 */
package com.valnenix.supermarket_user.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.DetailsGoods;
import com.valnenix.supermarket_user.list.EvaluateList;

/**
 * 详情评价的fragment
 */

@SuppressLint("ValidFragment")
public class EvaluateFragment extends Fragment {
    private View mView;
    private TextView tv_show;
    private LinearLayout evaluate_show;
    private DetailsGoods mDetailsGoods;

    public EvaluateFragment(DetailsGoods detailsGoods) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("detailsGoods", detailsGoods);
        setArguments(bundle);
    }

    public EvaluateFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDetailsGoods = (DetailsGoods) getArguments().getSerializable("detailsGoods");
        // Inflating with a null parent means the layout_ attributes on the layout root are not
        // applied; the host decides its size instead.
        mView = inflater.inflate(R.layout.fragment_layout, null);
        evaluate_show= (LinearLayout) mView.findViewById(R.id.evaluate_show);
        // A new EvaluateList is built on each onCreateView call and fills the container in both
        // directions.
        EvaluateList evaluateList=new EvaluateList(getContext(),mDetailsGoods);
        evaluate_show.addView(evaluateList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return mView;
    }
}
