/*
 * Stand-in for com.baidu.location.BDLocation (not served by any registry): one location fix,
 * with the city name and the coordinates the app reads.
 */
package com.baidu.location;

public class BDLocation {

    private String mCity;
    private double mLatitude;
    private double mLongitude;

    BDLocation(String city, double latitude, double longitude) {
        mCity = city;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public String getCity() {
        return mCity;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
