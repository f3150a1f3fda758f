// Stand-in for the Baidu Map SDK's OverlayOptions, which no registry serves: the base type of what BaiduMap.addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
