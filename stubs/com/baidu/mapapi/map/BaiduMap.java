// Stand-in for the Baidu Map SDK's BaiduMap, which no registry serves: the state of one MapView (centre, zoom, markers,
// location layer, listeners); the MapView draws it.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    private final MapView mapView;
    /** 初始中心（北京）与缩放级别，直到调用方改变它们。 */
    LatLng centre = new LatLng(39.915, 116.404);
    float zoom = 12f;
    MyLocationData locationData;
    MyLocationConfiguration locationConfig;
    boolean locationEnabled;
    OnMarkerClickListener markerClickListener;
    OnMapClickListener mapClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        if (update.target != null) {
            centre = update.target;
        }
        mapView.requestLayout();
    }

    /** 只有标注一种覆盖物。 */
    public Overlay addOverlay(OverlayOptions options) {
        // Options other than MarkerOptions throw ClassCastException in this stub, unlike the Baidu
        // SDK, which also draws lines, polygons and text overlays.
        Marker marker = new Marker((MarkerOptions) options);
        mapView.addMarker(marker);
        return marker;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        mapView.updateLocation();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration config) {
        locationConfig = config;
        mapView.updateLocation();
    }

    public void setMyLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
        mapView.updateLocation();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }
}
