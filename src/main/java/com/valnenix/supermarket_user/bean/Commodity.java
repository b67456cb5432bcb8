/*
 * Holds one cart line as plain fields with getters and setters and no checks or derived values.
 * Prices come in two forms, price2 as a double and price as a String, and nothing here converts
 * between them or keeps them consistent.
 */
package com.valnenix.supermarket_user.bean;

/**
 * One cart line: item, specification, prices, quantity, stock and shop.
 */
public class Commodity {

    private String shopcarId;
    private String itemId;
    private String shopName;
    /**
     * Unlike the int type of College and Class, this type is a String and is stored as given.
     */
    private String type;
    private String thumb;
    private String itemName;
    private String specification;
    private double price2;
    private String price;
    /**
     * num and stockNum are separate ints; nothing here keeps num within stockNum, so code that
     * changes num has to check the stock itself.
     */
    private int num;
    private int stockNum;

    public String getShopcarId() {
        return shopcarId;
    }

    public void setShopcarId(String shopcarId) {
        this.shopcarId = shopcarId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public double getPrice2() {
        return price2;
    }

    public void setPrice2(double price2) {
        this.price2 = price2;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getStockNum() {
        return stockNum;
    }

    public void setStockNum(int stockNum) {
        this.stockNum = stockNum;
    }
}
