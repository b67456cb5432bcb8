/*
 * Stand-in for com.sivin.Banner (not served by any registry): a FrameLayout that shows the
 * items of a BannerAdapter one page at a time (one ImageView per item, a caption TextView at the
 * bottom) and moves to the next page by itself every setPageChangeDuration milliseconds while it
 * is attached to a window.
 */
package com.sivin;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private BannerAdapter<?> mAdapter;
    private int mDuration = 3000;
    private int mCurrent = 0;
    private List<ImageView> mPages = new ArrayList<ImageView>();
    private TextView mTips;
    private boolean mAttached = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            if (mPages.size() > 1) {
                showPage((mCurrent + 1) % mPages.size());
                mHandler.postDelayed(this, mDuration);
            }
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Milliseconds between two automatic page changes. */
    public void setPageChangeDuration(int duration) {
        mDuration = duration > 0 ? duration : 3000;
    }

    public void setBannerAdapter(BannerAdapter<?> adapter) {
        mAdapter = adapter;
    }

    /** Builds the pages from the adapter, shows the first one and starts paging. */
    public void notifiDataHasChanged() {
        mHandler.removeCallbacks(mNextPage);
        removeAllViews();
        mPages.clear();
        mCurrent = 0;
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            bindImage(mAdapter, imageView, i);
            mPages.add(imageView);
        }
        mTips = new TextView(getContext());
        mTips.setTextColor(Color.WHITE);
        addView(mTips, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        if (mPages.size() > 0) {
            showPage(0);
        }
        startPaging();
    }

    private void showPage(int position) {
        mPages.get(mCurrent).setVisibility(View.GONE);
        mCurrent = position;
        mPages.get(mCurrent).setVisibility(View.VISIBLE);
        mTips.setText("");
        bindTips(mAdapter, mTips, mCurrent);
    }

    private static <T> void bindImage(BannerAdapter<T> adapter, ImageView imageView, int position) {
        adapter.bindImage(imageView, adapter.getItem(position));
    }

    private static <T> void bindTips(BannerAdapter<T> adapter, TextView textView, int position) {
        adapter.bindTips(textView, adapter.getItem(position));
    }

    private void startPaging() {
        mHandler.removeCallbacks(mNextPage);
        if (mAttached && mPages.size() > 1) {
            mHandler.postDelayed(mNextPage, mDuration);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        startPaging();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        mHandler.removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }
}
