/*
 * Holds one first-level node of the team tree: userName, mobile, type and its Class list, each
 * with a plain getter and setter.
 */
package com.valnenix.supermarket_user.bean;

import java.util.List;

/**
 * The first level of the team tree.
 */
public class College {

    private String userName;
    private String mobile;
    /**
     * SimpleExpandableListViewAdapter shows 4 with the promotion label and every other value,
     * including the unset 0, with the ordinary one.
     */
    private int type;
    /**
     * SimpleExpandableListViewAdapter reads this list's size for its child count without a null
     * check, so it must be set before the College is shown.
     */
    private List<Class> classList;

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

    public List<Class> getClassList() {
        return classList;
    }

    public void setClassList(List<Class> classList) {
        this.classList = classList;
    }
}
