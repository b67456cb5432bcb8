/*
 * Holds a second-level category's id and name as two plain strings with getters and setters, the
 * shape of Category without its icons.
 */
package com.valnenix.supermarket_user.bean;

/**
 * A second-level category.
 */
public class Category2 {

    private String categoryId;
    private String categoryName;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
