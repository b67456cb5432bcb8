/*
 * Wraps the recommended blocks of the home page in three levels: results holds ResultsBean blocks,
 * each with a categoryId, a categoryName and a detil list of DetilBean entries, and each DetilBean
 * holds a thumb, a shopId and a baseItemId. Every field is plain, read and written through its
 * getter and setter without checks, and each list stays null until set.
 */
package com.valnenix.supermarket_user.bean;

import java.util.List;

/**
 * The home page blocks of the recommended categories, each with its goods.
 */
public class HomeTypeTuiJIan {

    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public void setResults(List<ResultsBean> results) {
        this.results = results;
    }

    public static class ResultsBean {

        private String categoryId;
        private String categoryName;
        /**
         * Stored and returned as the same reference; a null list and an empty one are different
         * values, so a block with no goods can come either way and readers have to handle both.
         */
        private List<DetilBean> detil;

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

        public List<DetilBean> getDetil() {
            return detil;
        }

        public void setDetil(List<DetilBean> detil) {
            this.detil = detil;
        }

        /**
         * Same three fields as HomeType but a separate class, so a DetilBean cannot be used where
         * a HomeType is expected without copying its values.
         */
        public static class DetilBean {

            private String thumb;
            private String shopId;
            private String baseItemId;

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }

            public String getShopId() {
                return shopId;
            }

            public void setShopId(String shopId) {
                this.shopId = shopId;
            }

            public String getBaseItemId() {
                return baseItemId;
            }

            public void setBaseItemId(String baseItemId) {
                this.baseItemId = baseItemId;
            }
        }
    }
}
