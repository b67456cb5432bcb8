/*
 * Holds one timeline entry: a title, text content, an order number, an int type code and two more
 * text fields, all set and read through plain accessors with no checks.
 */
package com.valnenix.supermarket_user.bean;

/**
 * One step of an order's timeline.
 */
public class OrderState {

    private String title;
    /**
     * The date stays a String as given and is never parsed here.
     */
    private String createDate;
    private String orderNum;
    private String content;
    /**
     * An int code that is 0 when never set; this class gives its values no meaning.
     */
    private int type;
    private String expName;
    private String expNo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExpName() {
        return expName;
    }

    public void setExpName(String expName) {
        this.expName = expName;
    }

    public String getExpNo() {
        return expNo;
    }

    public void setExpNo(String expNo) {
        this.expNo = expNo;
    }
}
