/*
 * Plain holder for a city name and two double coordinates, set and read through accessors; nothing
 * checks or converts the values.
 */
package com.valnenix.supermarket_user.bean;

/**
 * The position taken once at start.
 */
public class Location {

    private String city;
    /**
     * Both coordinates are 0.0 until set, so an unset position looks the same as a real zero.
     */
    private double coordinate1;
    private double coordinate2;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getCoordinate1() {
        return coordinate1;
    }

    public void setCoordinate1(double coordinate1) {
        this.coordinate1 = coordinate1;
    }

    public double getCoordinate2() {
        return coordinate2;
    }

    public void setCoordinate2(double coordinate2) {
        this.coordinate2 = coordinate2;
    }
}
