/*
 * Drives a two-level picker. Each row of one list shows a province name taken from a map. Tapping
 * the row highlights it and puts a CitysAdapter on a second ListView, which lists the cities
 * stored under that name. The highlight lives in mSelected: getView styles every row from it, and
 * the click handler sets it and then redraws the list.
 */
package com.valnenix.supermarket_user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnenix.supermarket_user.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CityProAdapter extends BaseAdapter {
    /**
     * Each map is expected to hold one province name mapped to its city list, but getView walks
     * whatever entries the map has.
     */
    private List<Map<String, List<String>>> mList = null;
    private Map<String, List<String>> mMap;
    private List<String> mCityList;
    private Context mContext;
    private ListView mListView;
    // 选中的省份行，-1 表示还没有选
    private int mSelected = -1;

    /**
     * city is the second ListView; its adapter is replaced each time a row is tapped.
     */
    public CityProAdapter(ListView city, List<Map<String, List<String>>> list, Context context) {
        this.mList = list;
        this.mContext = context;
        this.mListView = city;
    }

    @Override
    public int getCount() {
        int ret = 0;
        if (mList != null) {
            ret = mList.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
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
            ret = LayoutInflater.from(mContext).inflate(R.layout.city_item, null);
        }

        // The holder is kept as the view tag, so the TextView lookup runs once per inflated row.
        Object holder = ret.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            ((ViewHolder) holder).pro = (TextView) ret.findViewById(R.id.pro);
            ret.setTag(holder);
        }

        mMap = mList.get(position);
        Iterator<Map.Entry<String, List<String>>> iter = mMap.entrySet().iterator();
        String key = null;
        List<String> list = null;
        // With several entries, the last entry iterated sets both the label and the city list.
        // With an empty map, the label keeps its recycled text and list stays null.
        while (iter.hasNext()) {
            Map.Entry<String, List<String>> entry = iter.next();
            key = entry.getKey();
            list = entry.getValue();
            ((ViewHolder) holder).pro.setText(key);
        }
        // A recycled row takes the look of the position it now shows.
        ((ViewHolder) holder).pro.setTextColor(mContext.getResources().getColor(position == mSelected ? R.color.AppTheme : R.color.black));
        ((ViewHolder) holder).pro.setBackgroundResource(position == mSelected ? R.color.AppBackColor : 0);
        final List<String> finalList = list;
        final Object finalHolder = holder;
        ret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewHolder) finalHolder).pro.setTextColor(mContext.getResources().getColor(R.color.AppTheme));
                ((ViewHolder) finalHolder).pro.setBackgroundResource(R.color.AppBackColor);
                // Only the tapped row stays highlighted.
                mSelected = position;
                // The redraw returns the previously highlighted row to black text with no
                // background, because getView now compares each row against the new mSelected.
                notifyDataSetChanged();
                // Each tap builds a fresh adapter. For example, a row whose map is {A=[x, y]}
                // fills the second list with two rows, x and y.
                CitysAdapter citysAdapter = new CitysAdapter(finalList, mContext);
                mListView.setAdapter(citysAdapter);
            }
        });

        return ret;
    }

    private class ViewHolder {
        private TextView pro;
    }
}
