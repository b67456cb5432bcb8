/*
 * Holds one home page goods entry: a thumb string and a shopId and baseItemId pair, as plain
 * fields with getters and setters. HomeTypeTuiJIan.ResultsBean.DetilBean has the same three
 * fields.
 */
package com.valnenix.supermarket_user.bean;

/**
 * A goods block entry of the home page.
 */
public class HomeType {

    private String thumb;
    private String shopId;
    private String baseItemId;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getBaseItemId() {
        return baseItemId;
    }

    public void setBaseItemId(String baseItemId) {
        this.baseItemId = baseItemId;
    }
}
