/*
 * Stand-in for com.sivin.BannerAdapter (not served by any registry): holds the items of a
 * Banner; the app's subclasses put each item's picture into an ImageView (bindImage) and its
 * caption into a TextView (bindTips).
 */
package com.sivin;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerAdapter<T> {

    private List<T> mDataList;

    public BannerAdapter(List<T> dataList) {
        mDataList = dataList != null ? dataList : new ArrayList<T>();
    }

    /** Loads the picture of one item into the page's ImageView. */
    public abstract void bindImage(ImageView imageView, T t);

    /** Writes the caption of the item on show into the banner's TextView. */
    protected abstract void bindTips(TextView textView, T t);

    int getCount() {
        return mDataList.size();
    }

    T getItem(int position) {
        return mDataList.get(position);
    }
}
