/*
 * Holds the default address as seven plain strings with getters and setters. Its field names
 * differ from Address (addressId against addresId, contact and mobile against contaName and
 * contaPhone, province against provinceName and so on), and nothing here converts one class to the
 * other, so code moving values between them must map each field by hand.
 */
package com.valnenix.supermarket_user.bean;

/**
 * The user's default delivery address.
 */
public class DefAdr {

    private String addressId;
    private String contact;
    private String mobile;
    private String province;
    private String city;
    private String area;
    private String address;

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
