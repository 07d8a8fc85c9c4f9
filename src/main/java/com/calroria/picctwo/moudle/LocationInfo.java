/*
 * Immutable snapshot of one location fix, replaced as a whole on each fix. SystemBaiduLocation
 * converts coordinates with String.valueOf, so a latitude of 31.2 is held as "31.2".
 */
package com.calroria.picctwo.moudle;

/**
 * 最近一次定位：坐标、地址、城市、省
 */
public class LocationInfo {

    private String latitude;
    private String longitude;
    private String address;
    private String city;
    private String province;

    public LocationInfo(String latitude, String longitude, String address, String city, String province) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.city = city;
        this.province = province;
    }

    public String getLatitue() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }
}
