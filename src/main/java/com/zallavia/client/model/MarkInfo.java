package com.zallavia.client.model;

/**
 * A venue shown on the map (VENUE): name, address, count, its AMap position gd_lat/gd_lng and its
 * Baidu position latitude/longitude.
 */
public class MarkInfo {

    private String name;
    private String address;
    private String count;
    private String gd_lat;
    private String gd_lng;
    private String latitude;
    private String longitude;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCount() {
        return count;
    }

    public String getGd_lat() {
        return gd_lat;
    }

    public String getGd_lng() {
        return gd_lng;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
