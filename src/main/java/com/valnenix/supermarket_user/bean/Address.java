/*
 * Plain data holder for one saved address: eight private fields, each read and written only
 * through its getter and setter, with no checks and no derived values. It implements Serializable,
 * so an instance with all its String and int fields can go through Java serialization.
 */
package com.valnenix.supermarket_user.bean;

import java.io.Serializable;

/**
 * A saved delivery address; isDef == 1 marks the default one.
 */
public class Address implements Serializable {

    private String addresId;
    private String provinceName;
    private String cityName;
    private String areaName;
    private String address;
    private String contaName;
    private String contaPhone;
    /**
     * Stays 0 when never set, so only an explicit 1 marks the default; any other value is stored
     * as given.
     */
    private int isDef;

    public String getAddresId() {
        return addresId;
    }

    public void setAddresId(String addresId) {
        this.addresId = addresId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContaName() {
        return contaName;
    }

    public void setContaName(String contaName) {
        this.contaName = contaName;
    }

    public String getContaPhone() {
        return contaPhone;
    }

    public void setContaPhone(String contaPhone) {
        this.contaPhone = contaPhone;
    }

    public int getIsDef() {
        return isDef;
    }

    public void setIsDef(int isDef) {
        this.isDef = isDef;
    }
}
