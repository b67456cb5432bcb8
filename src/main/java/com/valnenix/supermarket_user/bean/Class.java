/*
 * Holds one second-level node of the team tree: userName, mobile, type and the Student list under
 * it, each with a plain getter and setter. It keeps Object's equals and hashCode, so the
 * open-classes set in SimpleExpandableListViewAdapter matches only the same instance, not an
 * equal-looking one built later.
 */
package com.valnenix.supermarket_user.bean;

import java.util.List;

/**
 * The second level of the team tree.
 */
public class Class {

    private String userName;
    private String mobile;
    private int type;
    private List<Student> studentList;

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

    public List<Student> getStudentList() {
        return studentList;
    }

    public void setStudentList(List<Student> studentList) {
        this.studentList = studentList;
    }
}
