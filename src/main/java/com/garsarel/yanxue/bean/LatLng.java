package com.garsarel.yanxue.bean;

/**
 * 经纬度（度）。Not AMap's LatLng: it carries positions sent to or read from the server.
 */
public class LatLng {

    private double latitude;
    private double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
