// Stand-in for the Baidu Map SDK's ReverseGeoCodeResult, which no registry serves. The app only receives it through
// OnGetGeoCoderResultListener and never asks for a reverse geocode, so the stand-in GeoCoder never makes one.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private LatLng location;

    ReverseGeoCodeResult() {
    }

    public LatLng getLocation() {
        return location;
    }
}
