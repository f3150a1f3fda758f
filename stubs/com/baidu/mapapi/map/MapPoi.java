// Stand-in for the Baidu Map SDK's MapPoi, which no registry serves: the stand-in map has no POIs, so none is ever made.
package com.baidu.mapapi.map;

public final class MapPoi {
    private MapPoi() {
    }
}
