/*
 * Holds one bank card: an id, a default flag and the realName, bankName, bank and bankAddress
 * strings, each with a plain getter and setter. Two setters, setId and setUserBankcardId, write
 * the same id field, so whichever runs last wins.
 */
package com.valnenix.supermarket_user.bean;

/**
 * A bank card of the user.
 */
public class Bank {

    private String id;
    /**
     * An int that stays 0 until set.
     */
    private int isDef;
    private String realName;
    private String bankName;
    private String bank;
    private String bankAddress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsDef() {
        return isDef;
    }

    public void setIsDef(int isDef) {
        this.isDef = isDef;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public void setBankAddress(String bankAddress) {
        this.bankAddress = bankAddress;
    }

    /** The lists read the id under this key. */
    public void setUserBankcardId(String id) {
        // Writes the same field as setId, e.g. setId("a") then setUserBankcardId("b") leaves
        // getId() returning "b".
        this.id = id;
    }
}
