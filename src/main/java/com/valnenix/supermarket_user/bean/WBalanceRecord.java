/*
 * Holds one history entry: a remark, a creation date and an amount kept as text, plus an int type
 * code.
 */
package com.valnenix.supermarket_user.bean;

/**
 * One line of a points or commission history.
 */
public class WBalanceRecord {

    private String remark;
    private String createDate;
    private int type;
    /**
     * The amount is a String here, unlike the double balance in UserInfo, so any arithmetic on it
     * needs parsing first.
     */
    private String balance;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
