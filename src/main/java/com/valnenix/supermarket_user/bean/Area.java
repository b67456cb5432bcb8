/*
 * Holds one district's name and id as plain strings, read and written through getters and setters
 * without checks; City keeps a list of these.
 */
package com.valnenix.supermarket_user.bean;

/**
 * A district, leaf of the province/city/area tree.
 */
public class Area {

    private String areaName;
    private String areaId;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }
}
