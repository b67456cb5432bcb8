/*
 * Holds account data for a user as plain fields: userId, a bank value with its bankid, a zfb value
 * with its zfbid, and an int code. The setters store values unchecked, so code starts at 0 and the
 * strings at null until set.
 */
package com.valnenix.supermarket_user.bean;

public class MoZb {
    private String bankid;

    public String getBankid() {
        return bankid;
    }

    public void setBankid(String bankid) {
        this.bankid = bankid;
    }

    private String userId;
    private String bank;
    private int code;
    private String zfbid;
    private String zfb;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getZfbid() {
        return zfbid;
    }

    public void setZfbid(String zfbid) {
        this.zfbid = zfbid;
    }

    public String getZfb() {
        return zfb;
    }

    public void setZfb(String zfb) {
        this.zfb = zfb;
    }
}
