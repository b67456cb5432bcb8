/*
 * Holds app-wide state in one lazily created instance that activities read and write directly. It
 * keeps the logged-in user, location and chosen city, cached category, bank, Alipay, shop and
 * product lists, and flags passed between pages: ZfbPayActivity reads and clears payType and sets
 * goShop. setNumPoint limits an EditText to two decimal places.
 */
package com.valnenix.data;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.valnenix.supermarket_user.bean.Bank;
import com.valnenix.supermarket_user.bean.Category;
import com.valnenix.supermarket_user.bean.Category2;
import com.valnenix.supermarket_user.bean.Location;
import com.valnenix.supermarket_user.bean.Pro;
import com.valnenix.supermarket_user.bean.Shop;
import com.valnenix.supermarket_user.bean.UserInfo;
import com.valnenix.supermarket_user.bean.ZFB;

import java.util.List;

/**
 * 全局数据：登录用户、定位与所选城市、缓存的分类和省市区，以及页面之间传递的标记
 */
public class Data {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Data instance;

    public List<Category> mCategoryList;
    public List<Category> mCategoryRecList;
    public List<Category2> Category2List;
    public UserInfo userInfo;
    public List<Bank> mBankList;
    public List<ZFB> mZFBList;
    public Location location;
    public String mCityId;
    public String chooseCity;
    public List<Shop> mShopList;
    public List<Pro> mProList;
    public int goShop;
    public int payType;
    public boolean isChange;
    public boolean isLogin;
    public int scrollY;

    /**
     * Synchronized, so two threads calling it at once still get the same single instance.
     */
    public static synchronized Data getInstance() {
        if (instance == null) {
            instance = new Data();
        }
        return instance;
    }

    /**
     * 金额输入框：最多两位小数
     */
    public static void setNumPoint(final EditText editText) {
        // The watcher stays attached for the life of the EditText, so every edit is checked.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                int point = text.indexOf('.');
                // Example: "12.345" has its point at index 2, and 6 - 2 - 1 = 3 digits follow it,
                // so the text is cut to "12.34". Text with no point, or with at most two decimals,
                // is left as typed.
                if (point >= 0 && text.length() - point - 1 > 2) {
                    // setText calls the watcher again, but the cut text has two decimals and
                    // passes unchanged, so the nesting ends there.
                    editText.setText(text.substring(0, point + 3));
                    // Puts the cursor at the end of the shortened text, because setText would
                    // otherwise move it.
                    editText.setSelection(point + 3);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
