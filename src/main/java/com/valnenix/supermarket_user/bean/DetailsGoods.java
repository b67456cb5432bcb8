/*
 * Holds the data of one goods details page: shop and item ids, name, introduce and content text,
 * the img string, a price range, costprice, score, stock and sales counts, place, and two nested
 * lists. GuigeBean entries are the specifications that GuigeAdapter shows, one row each with its
 * specification and price2; ItemdataBean entries are other goods, each with its own shopId and
 * itemId. The outer class and both nested classes implement Serializable, so the whole object with
 * its lists can go through Java serialization as long as the list implementations are serializable
 * too.
 */
package com.valnenix.supermarket_user.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The goods details: images, prices, stock, place, description, specifications and recommended goods.
 */
public class DetailsGoods implements Serializable {

    private String shopId;
    private String itemId;
    private String itemName;
    private String introduce;
    private String img;
    private String content;
    /**
     * maxprice and minprice are stored as given; nothing here derives them from the GuigeBean
     * prices, so a range and a chosen specification's price2 come from two separate sources.
     */
    private double maxprice;
    private double minprice;
    /**
     * A String, while the two range prices are doubles, so comparing them needs a parse first.
     */
    private String costprice;
    private String score;
    private int stockNum;
    /**
     * stockNum is an int but sellNum a String, so the two cannot be added or compared without
     * parsing sellNum.
     */
    private String sellNum;
    private String province;
    private String city;
    /**
     * Stays null until set; passed on to GuigeAdapter, a null list gives 0 rows.
     */
    private List<GuigeBean> guige;
    private List<ItemdataBean> itemdata;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public double getMaxprice() {
        return maxprice;
    }

    public void setMaxprice(double maxprice) {
        this.maxprice = maxprice;
    }

    public double getMinprice() {
        return minprice;
    }

    public void setMinprice(double minprice) {
        this.minprice = minprice;
    }

    public String getCostprice() {
        return costprice;
    }

    public void setCostprice(String costprice) {
        this.costprice = costprice;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getStockNum() {
        return stockNum;
    }

    public void setStockNum(int stockNum) {
        this.stockNum = stockNum;
    }

    public String getSellNum() {
        return sellNum;
    }

    public void setSellNum(String sellNum) {
        this.sellNum = sellNum;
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

    public List<GuigeBean> getGuige() {
        return guige;
    }

    public void setGuige(List<GuigeBean> guige) {
        this.guige = guige;
    }

    public List<ItemdataBean> getItemdata() {
        return itemdata;
    }

    public void setItemdata(List<ItemdataBean> itemdata) {
        this.itemdata = itemdata;
    }

    /**
     * One specification: its id, its text and three doubles, of which GuigeAdapter shows only the
     * text and price2.
     */
    public static class GuigeBean implements Serializable {

        private String speicficationId;
        private String specification;
        /**
         * price, price2 and discount are independent; nothing here computes price2 from price and
         * discount.
         */
        private double price;
        private double price2;
        private double discount;

        public String getSpeicficationId() {
            return speicficationId;
        }

        public void setSpeicficationId(String speicficationId) {
            this.speicficationId = speicficationId;
        }

        public String getSpecification() {
            return specification;
        }

        public void setSpecification(String specification) {
            this.specification = specification;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getPrice2() {
            return price2;
        }

        public void setPrice2(double price2) {
            this.price2 = price2;
        }

        public double getDiscount() {
            return discount;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }
    }

    /**
     * One recommended goods entry; unlike GuigeBean its price is a String, so it is kept and shown
     * as given rather than formatted as a number.
     */
    public static class ItemdataBean implements Serializable {

        private String icon;
        private String itemName;
        private String price;
        private String shopId;
        private String itemId;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getShopId() {
            return shopId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }
    }
}
