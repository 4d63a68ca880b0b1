// Stand-in for the outside Baidu location SDK: one position fix (latitude, longitude and, when
// known, a street address), filled in by LocationClient from Android's LocationManager.
package com.baidu.location;

public class BDLocation {

    private double latitude;
    private double longitude;
    private String addrStr;

    public BDLocation() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** The street address, or null: LocationClient does not look addresses up. */
    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }
}
