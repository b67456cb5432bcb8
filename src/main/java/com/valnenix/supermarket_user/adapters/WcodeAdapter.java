/*
 * Shows WBalanceRecord entries, each row giving the record's remark, creation date and a signed
 * balance amount. Rows are reused through a ViewHolder tag that caches the three TextViews found
 * on first inflation.
 */
package com.valnenix.supermarket_user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.WBalanceRecord;

import java.util.List;

public class WcodeAdapter extends BaseAdapter {
    private List<WBalanceRecord> mRecordList = null;
    private Context mContext;

    public WcodeAdapter(List<WBalanceRecord> list, Context context ) {
        this.mContext = context;
        this.mRecordList = list;
    }

    @Override
    public int getCount() {
        int ret = 0;
        // A null list means zero rows.
        if (mRecordList != null) {
            ret = mRecordList.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        return mRecordList.get(position);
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
            ret = LayoutInflater.from(mContext).inflate(R.layout.item_wcode, null);
        }

        Object holder = ret.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            ((ViewHolder) holder).remark = (TextView) ret.findViewById(R.id.remark);
            ((ViewHolder) holder).code = (TextView) ret.findViewById(R.id.code);
            ((ViewHolder) holder).time = (TextView) ret.findViewById(R.id.time);
            ret.setTag(holder);
        }


        // Every field is set on each call because recycled rows still carry the previous record's
        // text.
        WBalanceRecord wBalanceRecord = mRecordList.get(position);
            ((ViewHolder) holder).remark.setText(wBalanceRecord.getRemark());
            ((ViewHolder) holder).time.setText(wBalanceRecord.getCreateDate());

        // Type 1 shows as a credit with a plus sign and every other type gets a minus. For
        // example, a balance of 20 shows +20 for type 1 and -20 for type 2.
        if (wBalanceRecord.getType() == 1) {
            ((ViewHolder) holder).code.setText("+" + wBalanceRecord.getBalance());
        } else {
            ((ViewHolder) holder).code.setText("-" + wBalanceRecord.getBalance());
        }


        return ret;
    }

    private class ViewHolder {
        private TextView remark;
        private TextView code;
        private TextView time;
    }
}
