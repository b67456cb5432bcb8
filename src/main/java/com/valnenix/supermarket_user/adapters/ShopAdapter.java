/*
 * Lists HomeShop objects, one row per shop showing its shop name, with rows recycled through a
 * ViewHolder tag.
 */
package com.valnenix.supermarket_user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.HomeShop;

import java.util.List;

public class ShopAdapter extends BaseAdapter {
    private List<HomeShop> mShopList = null;
    private Context mContext;

    public ShopAdapter(List<HomeShop> list, Context context ) {
        this.mContext = context;
        this.mShopList = list;
    }

    @Override
    public int getCount() {
        int ret = 0;
        // A null list yields zero rows instead of failing.
        if (mShopList != null) {
            ret = mShopList.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        return mShopList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View ret = null;

        if (convertView != null) {
            ret = convertView;
        } else {
            ret = LayoutInflater.from(mContext).inflate(R.layout.shops_item, null);
        }

        // The holder is created and tagged only when a row is first inflated; recycled rows reuse
        // the cached TextView.
        Object holder = ret.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            ((ViewHolder) holder).city = (TextView) ret.findViewById(R.id.city);
            ret.setTag(holder);
        }


        // The holder's city view receives the shop name, rebound on every call so a recycled row
        // drops the previous shop.
        HomeShop homeShop = mShopList.get(position);
            ((ViewHolder) holder).city.setText(homeShop.getShopName());


        return ret;
    }

    private class ViewHolder {
        private TextView city;
    }
}
