/*
 * Feeds a list widget with one row per specification from the given list, reusing recycled row
 * views and the TextViews cached on them. getCount reports 0 for a null list, so the widget then
 * asks for no items or views.
 */
package com.valnenix.supermarket_user.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.DetailsGoods;

import java.util.List;

/**
 * Rows of the specification chooser: the specification text and its selling price (price2),
 * in list order.
 */
public class GuigeAdapter extends BaseAdapter {
    private List<DetailsGoods.GuigeBean> mGuigeList = null;

    /**
     * No Context is held. The inflater comes from the parent view in getView.
     */
    public GuigeAdapter(List<DetailsGoods.GuigeBean> list) {
        // The list is kept by reference, so later changes to it show once the widget refreshes.
        this.mGuigeList = list;
    }

    @Override
    public int getCount() {
        int ret = 0;
        if (mGuigeList != null) {
            ret = mGuigeList.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        return mGuigeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View ret = null;

        if (convertView != null) {
            ret = convertView;
        } else {
            ret = LayoutInflater.from(parent.getContext()).inflate(R.layout.guige_item, null);
        }

        // A recycled view already carries its holder in the tag, so findViewById runs once per
        // view rather than once per bind.
        Object holder = ret.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            ((ViewHolder) holder).guige = (TextView) ret.findViewById(R.id.guige);
            ((ViewHolder) holder).price = (TextView) ret.findViewById(R.id.price);
            ret.setTag(holder);
        }

        // The price text is the currency sign plus the double's string form, e.g. 12.5 gives
        // "￥12.5" and 10 gives "￥10.0".
        DetailsGoods.GuigeBean bean = mGuigeList.get(position);
        ((ViewHolder) holder).guige.setText(bean.getSpecification());
        ((ViewHolder) holder).price.setText("￥" + bean.getPrice2());

        return ret;
    }

    private class ViewHolder {
        private TextView guige;
        private TextView price;
    }
}
