/*
 * Holds a first-level category's id, its name and two icon strings, icon and icon2, as plain
 * fields with getters and setters and no checks.
 */
package com.valnenix.supermarket_user.bean;

/**
 * A first-level category, with its plain and its selected icon.
 */
public class Category {

    private String categoryId;
    private String categoryName;
    private String icon;
    /**
     * An unset icon string stays null; nothing here falls back from icon2 to icon.
     */
    private String icon2;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon2() {
        return icon2;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }
}
