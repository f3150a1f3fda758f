// Stand-in for the Baidu Map SDK's MapStatusUpdate, which no registry serves: a new zoom level or a new centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    /** 新的缩放级别；NaN 表示不变。 */
    final float zoom;
    /** 新的中心点；null 表示不变。 */
    final LatLng target;

    MapStatusUpdate(float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }
}
