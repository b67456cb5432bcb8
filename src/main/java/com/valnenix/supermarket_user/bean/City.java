/*
 * Holds one city's name and id and its list of Area districts, each field with a plain getter and
 * setter.
 */
package com.valnenix.supermarket_user.bean;

import java.util.List;

/**
 * A city of the region tree, with its districts.
 */
public class City {

    private String cityName;
    private String cityId;
    /**
     * Stored and returned as the same reference, so changes made through getAreaList show in this
     * City; it stays null until set.
     */
    private List<Area> areaList;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public List<Area> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<Area> areaList) {
        this.areaList = areaList;
    }
}
