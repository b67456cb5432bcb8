/*
 * Holds the member's id, icon, name and type together with the score, coin and balance amounts,
 * all set and read through plain accessors with no validation or rounding.
 */
package com.valnenix.supermarket_user.bean;

/**
 * The logged-in member and the balances.
 */
public class UserInfo {

    private String userId;
    private String icon;
    private String userName;
    private int type;
    /**
     * Score, coin and balance are doubles, so sums of them can pick up binary rounding; FloatUtils
     * adds, subtracts and multiplies such values through decimal text instead.
     */
    private double score;
    private double coin;
    private double balance;
    /**
     * Unlike the three amounts above, money is a String and carries whatever text was set, with no
     * numeric handling.
     */
    private String money;
    /**
     * A String rather than a boolean; this class gives its text no meaning.
     */
    private String isNotice;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getCoin() {
        return coin;
    }

    public void setCoin(double coin) {
        this.coin = coin;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getIsNotice() {
        return isNotice;
    }

    public void setIsNotice(String isNotice) {
        this.isNotice = isNotice;
    }
}
