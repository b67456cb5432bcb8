/*
 * Hosts a goods detail page that switches between a details view and an evaluation view inside its
 * own container R.id.fragment. onCreateView adds a DetailsFragment at once and records it as
 * mContent. The EvaluateFragment is only created on the first tap of its tab. switchContent hides
 * the current child and adds or shows the target, so each child is created once and then kept.
 * Transactions go through the activity's fragment manager.
 */
package com.valnenix.supermarket_user.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.DetailsGoods;

@SuppressLint("ValidFragment")
public class GoodDetailFragment2 extends Fragment {

    private View mView;
    private DetailsGoods mDetailsGoods;
    private LinearLayout fragment;
    private FragmentManager mSupportFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    private DetailsFragment mDetailsFragment;
    private Fragment mContent;
    private TextView details;
    private TextView evaluate;
    private EvaluateFragment mEvaluateFragment;

    public GoodDetailFragment2() {
    }

    public GoodDetailFragment2(DetailsGoods detailsGoods) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("detailsGoods", detailsGoods);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDetailsGoods = (DetailsGoods) getArguments().getSerializable("detailsGoods");
        mView = inflater.inflate(R.layout.mcoy_product_content_page, container, false);
        fragment = (LinearLayout) mView.findViewById(R.id.fragment);
        // The activity's manager is used, not getChildFragmentManager, so the children belong to
        // the activity while they sit in this fragment's container view.
        mSupportFragmentManager = getActivity().getSupportFragmentManager();
        mFragmentTransaction = mSupportFragmentManager.beginTransaction();
        mDetailsFragment = new DetailsFragment(mDetailsGoods);
        mFragmentTransaction.add(R.id.fragment, mDetailsFragment);
        mFragmentTransaction.show(mDetailsFragment);
        // commitAllowingStateLoss lets the commit run even after the activity has saved its state,
        // at the cost that this change may not be restored.
        mFragmentTransaction.commitAllowingStateLoss();
        mContent = mDetailsFragment;
        details = (TextView) mView.findViewById(R.id.details);
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContent != mDetailsFragment) {
                    switchContent(mContent, mDetailsFragment);
                }
            }
        });
        evaluate = (TextView) mView.findViewById(R.id.evaluate);
        evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created on the first tap and kept in the field, so later taps reuse the same
                // instance.
                if (mEvaluateFragment==null){
                    mEvaluateFragment=new EvaluateFragment(mDetailsGoods);
                }
                if (mContent != mEvaluateFragment) {
                    switchContent(mContent, mEvaluateFragment);
                }

            }
        });
        return mView;
    }

    public void initView() {
    }

    /**
     * from must be the fragment now shown, and a request for the child already shown is ignored. A
     * fresh transaction is begun on each call because a committed one cannot be reused.
     */
    public void switchContent(Fragment from, Fragment to) {
        if (mContent != to) {
            mContent = to;
            mFragmentTransaction = mSupportFragmentManager.beginTransaction();
            if (!to.isAdded()) {
                // 先判断是否被add过
                mFragmentTransaction.hide(from).add(R.id.fragment, to); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                mFragmentTransaction.hide(from).show(to); // 隐藏当前的fragment，显示下一个
            }
            mFragmentTransaction.commitAllowingStateLoss();
        }
    }

}
