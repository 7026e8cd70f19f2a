/*
 * STAND-IN for the Baidu location SDK's fix, com.baidu.location.BDLocation. The real SDK is not
 * served by any registry. Here a BDLocation is a plain value filled by the stand-in
 * LocationClient from Android's own LocationManager (and Geocoder for the city and address).
 * Tests build one with new BDLocation() and the setters.
 *
 * Location types (getLocType), numbers chosen by this stand-in:
 *     TypeGpsLocation     = 61   fix from the GPS provider
 *     TypeNetWorkLocation = 161  fix from the network, passive or any other provider
 *     TypeServerError     = 167  no fix could be made (no provider had a location)
 *     0                          a new BDLocation that nothing has filled yet
 * Without a fix, latitude and longitude are Double.MIN_VALUE (the "failed fix" marker that
 * HomeActivity tests for) and city and address are null.
 */
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private int locType;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private String city;
    private String addrStr;

    public BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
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

    /** City name from the Geocoder, or null when it gave none. */
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /** One-line address from the Geocoder, or null when it gave none. */
    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

}
