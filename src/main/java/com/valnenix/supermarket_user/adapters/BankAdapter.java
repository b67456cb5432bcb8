/*
 * Adapter listing bank cards, one row per entry, showing its number and bank name. It holds the
 * list by reference. Rows are recycled through convertView, and a holder in the view tag saves
 * repeated lookups.
 */
package com.valnenix.supermarket_user.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.Bank;

import java.util.List;

/**
 * Each row shows a bank card's number and bank name, using banklist_item.
 */
public class BankAdapter extends BaseAdapter {
    /**
     * A null list is allowed and gives an empty list view.
     */
    private List<Bank> mBankList = null;

    /**
     * No Context is held. The inflater comes from the parent view in getView.
     */
    public BankAdapter(List<Bank> list) {
        this.mBankList = list;
    }

    @Override
    public int getCount() {
        // Null list gives zero rows, so getItem and getView are never called for it.
        int ret = 0;
        if (mBankList != null) {
            ret = mBankList.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for 0..getCount()-1, the range the list view asks for.
        return mBankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View ret = null;

        if (convertView != null) {
            ret = convertView;
        } else {
            // Inflated with a null parent, so the item's root layout params are dropped.
            ret = LayoutInflater.from(parent.getContext()).inflate(R.layout.banklist_item, null);
        }

        // A new row gets a holder once; recycled rows reuse the one in their tag.
        Object holder = ret.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            ((ViewHolder) holder).bankNum = (TextView) ret.findViewById(R.id.num);
            ((ViewHolder) holder).bankName = (TextView) ret.findViewById(R.id.name);
            ret.setTag(holder);
        }

        // The number TextView shows getBank and the name TextView shows getBankName.
        Bank bank = mBankList.get(position);
        ((ViewHolder) holder).bankNum.setText(bank.getBank());
        ((ViewHolder) holder).bankName.setText(bank.getBankName());

        return ret;
    }

    /**
     * Holds the two TextViews of a row between binds.
     */
    private class ViewHolder {
        private TextView bankNum;
        private TextView bankName;
    }
}
