// Stand-in for the Baidu Map SDK's BitmapDescriptor, which no registry serves: names the drawable resource of an icon.
package com.baidu.mapapi.map;

/**
 * 地图图标：一个 drawable 资源 id。
 */
public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
