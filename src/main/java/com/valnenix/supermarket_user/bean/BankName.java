/*
 * Holds one bank card entry as two strings, a display name and an id, set and read through plain
 * getters and setters with no checks.
 */
package com.valnenix.supermarket_user.bean;

/**
 * 银行卡名称和id
 */

public class BankName {
    private String banklistName;
    private String banklistId;

    public String getBanklistName() {
        return banklistName;
    }

    public void setBanklistName(String banklistName) {
        this.banklistName = banklistName;
    }

    public String getBanklistId() {
        return banklistId;
    }

    public void setBanklistId(String banklistId) {
        this.banklistId = banklistId;
    }
}
