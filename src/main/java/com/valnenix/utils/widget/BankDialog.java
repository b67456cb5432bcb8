/*
 * Lists bank names in a plain dialog; a tap hands the matching BankName to the listener and closes
 * the dialog.
 */
package com.valnenix.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valnenix.supermarket_user.bean.BankName;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择银行，选定后回调 OnBankListener
 */
public class BankDialog extends Dialog {

    public interface OnBankListener {
        void onClick(BankName bank);
    }

    private OnBankListener mBankListener;

    public BankDialog(Context context, final List<BankName> bankList) {
        super(context);
        setTitle("请选择银行");
        List<String> names = new ArrayList<String>();
        for (BankName bank : bankList) {
            // Names are added in list order, so the tapped position indexes straight back into
            // bankList.
            names.add(bank.getBanklistName());
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mBankListener != null) {
                    mBankListener.onClick(bankList.get(position));
                }
                // The dialog closes on every tap, whether or not a listener is set.
                dismiss();
            }
        });
        setContentView(listView);
    }

    public void setBankListener(OnBankListener listener) {
        mBankListener = listener;
    }
}
