// Stand-in for the Baidu location SDK (not served by Maven Central): one position with its address.
package com.baidu.location;

public class BDLocation {

    private final double mLatitude;
    private final double mLongitude;
    private final String mAddrStr;
    private final String mCity;
    private final String mProvince;

    BDLocation(double latitude, double longitude, String addrStr, String city, String province) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAddrStr = addrStr;
        mCity = city;
        mProvince = province;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    public String getCity() {
        return mCity;
    }

    public String getProvince() {
        return mProvince;
    }
}
