/*
 * Fills a list of home-screen category rows. Each position holds a map from a category title to
 * its HomeType entries, and getView writes the map's key into the row's title TextView. Rows are
 * recycled through a ViewHolder tag that caches the title container, the title text and four
 * ImageViews.
 */
package com.valnenix.supermarket_user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.HomeType;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomeTypeAdapter extends BaseAdapter {
    /**
     * Each map is expected to carry one entry, whose key becomes the row title.
     */
    private List<Map<String, List<HomeType>>> mList = null;
    private Map<String, List<HomeType>> mMap;
    private Context mContext;

    public HomeTypeAdapter(List<Map<String, List<HomeType>>> list, Context context) {
        this.mList = list;
        this.mContext = context;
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
            ret = LayoutInflater.from(mContext).inflate(R.layout.home_typelist_item, null);
        }

        Object holder = ret.getTag();
        // The one-element array lets the loop store the entry's list while the reference itself
        // stays final.
        final List<HomeType>[] list = new List[]{null};

        // Only a freshly inflated row lacks a tag, so the six findViewById lookups run once per
        // row view.
        if (holder == null) {
            holder = new ViewHolder();
            ((ViewHolder) holder).ll_typeTitle = (LinearLayout) ret.findViewById(R.id.ll_typeTitle);
            ((ViewHolder) holder).typeTitle = (TextView) ret.findViewById(R.id.typeTitle);
            ((ViewHolder) holder).img1 = (ImageView) ret.findViewById(R.id.img1);
            ((ViewHolder) holder).img2 = (ImageView) ret.findViewById(R.id.img2);
            ((ViewHolder) holder).img3 = (ImageView) ret.findViewById(R.id.img3);
            ((ViewHolder) holder).img4 = (ImageView) ret.findViewById(R.id.img4);
            ret.setTag(holder);
        }

        mMap = mList.get(position);
        Iterator<Map.Entry<String, List<HomeType>>> iter = mMap.entrySet().iterator();
        String key = null;
        // With several entries, the last one iterated sets the title. An empty map leaves a
        // recycled row showing its old title.
        while (iter.hasNext()) {
            Map.Entry<String, List<HomeType>> entry = iter.next();
            key = entry.getKey();
            list[0] = entry.getValue();
            ((ViewHolder) holder).typeTitle.setText(key);
        }

        return ret;
    }

    private class ViewHolder {
        private LinearLayout ll_typeTitle;
        private TextView typeTitle;
        private ImageView img1;
        private ImageView img2;
        private ImageView img3;
        private ImageView img4;
    }
}
