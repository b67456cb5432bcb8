/*
 * Lists ZFB entries, one banklist_item row each, showing the value from getZfb and the real name.
 * Rows are reused through a ViewHolder tag.
 */
package com.valnenix.supermarket_user.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.ZFB;

import java.util.List;

public class ZFBAdapter extends BaseAdapter {
    private List<ZFB> mZfbList = null;

    public ZFBAdapter(List<ZFB> list) {
        this.mZfbList = list;
    }

    @Override
    public int getCount() {
        int ret = 0;
        if (mZfbList != null) {
            ret = mZfbList.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        return mZfbList.get(position);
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
            // The context comes from the parent ViewGroup because the constructor takes none; the
            // parent is still not passed as root.
            ret = LayoutInflater.from(parent.getContext()).inflate(R.layout.banklist_item, null);
        }

        Object holder = ret.getTag();
        // Views are looked up once per inflated row and cached in the tag.
        if (holder == null) {
            holder = new ViewHolder();
            ((ViewHolder) holder).zfbNum = (TextView) ret.findViewById(R.id.num);
            ((ViewHolder) holder).realName = (TextView) ret.findViewById(R.id.name);
            ret.setTag(holder);
        }

        // Both fields are rebound on each call so a recycled row shows the current entry.
        ZFB zfb = mZfbList.get(position);
        ((ViewHolder) holder).zfbNum.setText(zfb.getZfb());
        ((ViewHolder) holder).realName.setText(zfb.getRealName());

        return ret;
    }

    private class ViewHolder {
        private TextView zfbNum;
        private TextView realName;
    }
}
