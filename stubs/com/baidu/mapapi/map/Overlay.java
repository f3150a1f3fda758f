// Stand-in for the Baidu Map SDK's Overlay, which no registry serves: the base type of what BaiduMap.addOverlay returns.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
