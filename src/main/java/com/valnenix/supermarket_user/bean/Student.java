/*
 * Holds one person entry: a user name, a mobile number kept as text and an int type code, with
 * plain accessors and no checks.
 */
package com.valnenix.supermarket_user.bean;

/**
 * The third level of the team tree.
 */
public class Student {

    private String userName;
    private String mobile;
    /**
     * 0 when never set.
     */
    private int type;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
