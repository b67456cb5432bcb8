/*
 * Walks a single ListView and adapter through three levels of a region tree, refilling them for
 * each level. Whether mPro and mCity are null tells which level a tap belongs to: the first tap
 * stores a province, the second a city, the third an area. A city without areas ends the walk on
 * the second tap with a blank Area. The chosen triple goes to the listener and the dialog closes.
 */
package com.valnenix.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valnenix.supermarket_user.bean.Area;
import com.valnenix.supermarket_user.bean.City;
import com.valnenix.supermarket_user.bean.Pro;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区选择：先选省，再选市，再选区县，选定后回调 OnCityListener
 */
public class CityDialog extends Dialog {

    public interface OnCityListener {
        void onClick(Pro province, City city, Area area);
    }

    private List<Pro> mProList;
    private Pro mPro;
    private City mCity;
    private OnCityListener mCityListener;
    private ArrayAdapter<String> mAdapter;

    public CityDialog(Context context, List<Pro> proList) {
        super(context);
        mProList = proList;
        ListView listView = new ListView(context);
        mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No province yet, so this tap picks one from mProList; the position matches
                // because showPros added names in list order.
                if (mPro == null) {
                    mPro = mProList.get(position);
                    showCitys();
                } else if (mCity == null) {
                    mCity = mPro.getCityList().get(position);
                    List<Area> areaList = mCity.getAreaList();
                    // A null area list and an empty one are handled the same way.
                    if (areaList == null || areaList.isEmpty()) {
                        // 没有区县的城市：区县名和 id 为空
                        Area area = new Area();
                        area.setAreaName("");
                        area.setAreaId("");
                        choose(area);
                    } else {
                        showAreas();
                    }
                } else {
                    // Third level: the position indexes the area list that showAreas displayed.
                    choose(mCity.getAreaList().get(position));
                }
            }
        });
        setContentView(listView);
        // The first level is filled before the dialog is shown.
        showPros();
    }

    public void setCityListener(OnCityListener listener) {
        mCityListener = listener;
    }

    private void showPros() {
        setTitle("请选择省份");
        // Clearing the shared adapter replaces the previous level's names, and each add notifies
        // the list.
        mAdapter.clear();
        for (Pro pro : mProList) {
            mAdapter.add(pro.getProName());
        }
    }

    private void showCitys() {
        setTitle("请选择城市");
        mAdapter.clear();
        for (City city : mPro.getCityList()) {
            mAdapter.add(city.getCityName());
        }
    }

    private void showAreas() {
        setTitle("请选择区县");
        mAdapter.clear();
        for (Area area : mCity.getAreaList()) {
            mAdapter.add(area.getAreaName());
        }
    }

    /**
     * The listener may be absent; the dialog closes either way.
     */
    private void choose(Area area) {
        if (mCityListener != null) {
            mCityListener.onClick(mPro, mCity, area);
        }
        dismiss();
    }
}
