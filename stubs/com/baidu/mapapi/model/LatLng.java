// Stand-in for the Baidu Map SDK's LatLng (com.baidu.mapapi.model), which no registry serves: a plain coordinate pair.
package com.baidu.mapapi.model;

/**
 * 经纬度坐标（度）。
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
