/*
 * Holds one province's name and id plus the list of City entries under it, the upper level of a
 * two-level region tree.
 */
package com.valnenix.supermarket_user.bean;

import java.util.List;

/**
 * A province of the region tree, with its cities.
 */
public class Pro {

    private String proName;
    private String proId;
    /**
     * The setter keeps the reference it is given, and the field is null until setCityList is
     * called, so readers may get null.
     */
    private List<City> cityList;

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public List<City> getCityList() {
        return cityList;
    }

    public void setCityList(List<City> cityList) {
        this.cityList = cityList;
    }
}
