// Stand-in for the Baidu location SDK (a device service): one positioning result, built by
// LocationClient from the device's last known location (android.location) and the Geocoder.
package com.baidu.location;

public class BDLocation {
    /** Fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** Fix from the network (or any other non-GPS) provider. */
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String addrStr;

    public BDLocation(int locType, double latitude, double longitude, String city, String addrStr) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city == null ? "" : city;
        this.addrStr = addrStr == null ? "" : addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The city name, "" when unknown (never null). */
    public String getCity() {
        return city;
    }

    /** The address line, "" when unknown (never null). */
    public String getAddrStr() {
        return addrStr;
    }
}
