/*
 * Pairs a goods category name with its id, both strings carrying the III suffix, read and written
 * through unchecked getters and setters.
 */
package com.valnenix.supermarket_user.bean;

/**
 * 新的商品分类的Bean
 */

public class Product_type {
    private String categoryNameIII;
    private String categoryIdIII;
    public String getCategoryNameIII() {
        return categoryNameIII;
    }

    public void setCategoryNameIII(String categoryNameIII) {
        this.categoryNameIII = categoryNameIII;
    }

    public String getCategoryIdIII() {
        return categoryIdIII;
    }

    public void setCategoryIdIII(String categoryIdIII) {
        this.categoryIdIII = categoryIdIII;
    }


}
