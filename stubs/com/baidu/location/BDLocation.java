// Stand-in for the Baidu Location SDK's BDLocation, which no registry serves: one fix with the city it lies in.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String city;

    BDLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** 城市全名，例如"上海市"；未要求地址时为 null。 */
    public String getCity() {
        return city;
    }
}
