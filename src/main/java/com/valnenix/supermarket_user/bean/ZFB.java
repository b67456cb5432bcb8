/*
 * Holds one account entry with an id, an int default flag, a real name and the account text, read
 * and written through accessors.
 */
package com.valnenix.supermarket_user.bean;

/**
 * An Alipay account of the user.
 */
public class ZFB {

    private String id;
    /**
     * An int flag rather than a boolean, 0 when never set.
     */
    private int isDef;
    private String realName;
    private String zfb;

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

    public String getZfb() {
        return zfb;
    }

    public void setZfb(String zfb) {
        this.zfb = zfb;
    }

    /** The lists read the id under this key. */
    public void setUserBankcardId(String id) {
        // Writes the same field as setId, so when both are called the later call's value wins.
        this.id = id;
    }
}
