/*
 * Adapter for a list of addresses. Each row shows the contact name, phone, and one line joining
 * province, city, area and street address. Views are recycled through convertView, with a holder
 * kept in the view tag. The list is held by reference, not copied.
 */
package com.valnenix.supermarket_user.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.Address;

import java.util.List;

/**
 * Rows of the address chooser: contact name, phone and the full address, in list order.
 */
public class AddressAdapter extends BaseAdapter {
    /**
     * Kept as passed in; a null list yields zero rows.
     */
    private List<Address> mAddressList = null;

    /**
     * No Context is held. The inflater comes from the parent view in getView.
     */
    public AddressAdapter(List<Address> list) {
        this.mAddressList = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem and getView are never asked for a position.
        int ret = 0;
        if (mAddressList != null) {
            ret = mAddressList.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        // Returns the Address at that position; the position comes from the list view, within
        // 0..getCount()-1.
        return mAddressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View ret = null;

        if (convertView != null) {
            ret = convertView;
        } else {
            // Inflated with a null parent, so the root layout params of the item XML are not
            // applied.
            ret = LayoutInflater.from(parent.getContext()).inflate(R.layout.addresslist_item, null);
        }

        // A recycled row already carries its holder in the tag; a new row gets one and its lookups
        // run only once.
        Object holder = ret.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            ((ViewHolder) holder).name = (TextView) ret.findViewById(R.id.name);
            ((ViewHolder) holder).phone = (TextView) ret.findViewById(R.id.phone);
            ((ViewHolder) holder).address = (TextView) ret.findViewById(R.id.address);
            ret.setTag(holder);
        }

        // The parts are joined with no separator: "Guangdong", "Shenzhen", "Nanshan" and "Road 1"
        // become "GuangdongShenzhenNanshanRoad 1".
        Address address = mAddressList.get(position);
        ((ViewHolder) holder).name.setText(address.getContaName());
        ((ViewHolder) holder).phone.setText(address.getContaPhone());
        ((ViewHolder) holder).address.setText(address.getProvinceName() + address.getCityName()
                + address.getAreaName() + address.getAddress());

        return ret;
    }

    /**
     * Caches the three TextViews of one row so findViewById is not repeated on each bind.
     */
    private class ViewHolder {
        private TextView name;
        private TextView phone;
        private TextView address;
    }
}
