/*
 * Wraps the home banner list: results holds one ResultsBean per image, each with a single img
 * string.
 */
package com.valnenix.supermarket_user.bean;

import java.util.List;

/**
 * The home page banner images.
 */
public class HomeBann {

    /**
     * Null until set, so readers must check before iterating.
     */
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public void setResults(List<ResultsBean> results) {
        this.results = results;
    }

    public static class ResultsBean {

        private String img;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
