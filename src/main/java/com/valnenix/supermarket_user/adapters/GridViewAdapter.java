package com.valnenix.supermarket_user.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.activitys.Type3_ItemActivity;
import com.valnenix.supermarket_user.bean.Product_type;

import java.util.List;

/**
 * Third-level category cells of the classify page. Each cell shows the category name, and a tap
 * opens Type3_ItemActivity with the extras "Name" and "Id" of that category.
 */
public class GridViewAdapter extends BaseAdapter {
    private List<Product_type> mList = null;
    private Context mContext;

    /**
     * A null list gives zero cells through getCount.
     */
    public GridViewAdapter(List<Product_type> list, Context context) {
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
            ret = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, null);
        }

        Object holder = ret.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            ((ViewHolder) holder).name = (TextView) ret.findViewById(R.id.tv_name);
            ret.setTag(holder);
        }

        final Product_type productType = mList.get(position);
        ((ViewHolder) holder).name.setText(productType.getCategoryNameIII());
        // The listener is set again on every bind, so a recycled cell opens its current category.
        ret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, Type3_ItemActivity.class);
                it.putExtra("Name", productType.getCategoryNameIII());
                it.putExtra("Id", productType.getCategoryIdIII());
                mContext.startActivity(it);
            }
        });

        return ret;
    }

    private class ViewHolder {
        private TextView name;
    }
}
