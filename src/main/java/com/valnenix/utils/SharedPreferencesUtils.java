/*
 * Stores and reads text values in one private preferences file; put turns any value into text with
 * toString, so numbers come back as Strings.
 */
package com.valnenix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的登录信息（userId、登录时间 date），值都以文本保存
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // A null value is passed as null, which SharedPreferences treats as removing the key;
        // apply updates memory at once and writes to disk in the background.
        sp.edit().putString(key, value == null ? null : value.toString()).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Returns defValue when the key is absent.
        return sp.getString(key, defValue);
    }
}
