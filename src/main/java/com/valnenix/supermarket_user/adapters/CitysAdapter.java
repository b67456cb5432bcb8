/*
 * Feeds a ListView with plain strings, one TextView row per entry. CityProAdapter builds one of
 * these from the tapped province's city list.
 */
package com.valnenix.supermarket_user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnenix.supermarket_user.R;

import java.util.List;

public class CitysAdapter extends BaseAdapter {
    private List<String> mCityList = null;
    private Context mContext;

    public CitysAdapter(List<String> list, Context context ) {
        this.mContext = context;
        this.mCityList = list;
    }

    @Override
    public int getCount() {
        int ret = 0;
        // A null list counts as zero rows, so the ListView shows nothing.
        if (mCityList != null) {
            ret = mCityList.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        return mCityList.get(position);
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
            ret = LayoutInflater.from(mContext).inflate(R.layout.citys_item, null);
        }

        // The ViewHolder tag set on first inflation lets recycled rows skip findViewById.
        Object holder = ret.getTag();
        String cityc;
        if (holder == null) {
            holder = new ViewHolder();
            ((ViewHolder) holder).city = (TextView) ret.findViewById(R.id.city);
            ret.setTag(holder);
        }


        // The string is rebound on every call because a recycled row still shows the text of its
        // previous position.
        cityc = mCityList.get(position);
            ((ViewHolder) holder).city.setText(cityc);


        return ret;
    }

    private class ViewHolder {
        private TextView city;
    }
}
