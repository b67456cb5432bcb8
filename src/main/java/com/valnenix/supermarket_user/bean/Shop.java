/*
 * Groups a shop's name and its send way with the list of Commodity entries for that shop. The
 * setter keeps the list reference it is given, so later changes to that list show through
 * getCommodity.
 */
package com.valnenix.supermarket_user.bean;

import java.util.List;

/**
 * 购物車的Bean
 */

public class Shop {
    private String shopName;
    private String sendWay;
    private List<Commodity> mCommodity;

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }


    public String getSendWay() {
        return sendWay;
    }

    public void setSendWay(String sendWay) {
        this.sendWay = sendWay;
    }

    public List<Commodity> getCommodity() {
        return mCommodity;
    }

    public void setCommodity(List<Commodity> commodity) {
        mCommodity = commodity;
    }


}
