// Part of the Baidu map/location stand-ins (no registry serves those SDKs): a small gazetteer of Chinese city centres,
// shared by the GeoCoder and LocationClient stand-ins.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * 城市中心表：城市全名（带"市"）与中心经纬度。
 */
public final class Gazetteer {
    private static final String[] NAMES = {
            "北京市", "上海市", "广州市", "深圳市", "杭州市", "南京市", "天津市", "重庆市", "成都市",
            "武汉市", "西安市", "苏州市", "沈阳市", "青岛市", "长沙市", "郑州市", "厦门市", "哈尔滨市"
    };
    private static final double[][] CENTRES = {
            {39.9042, 116.4074}, {31.2304, 121.4737}, {23.1291, 113.2644}, {22.5431, 114.0579},
            {30.2741, 120.1551}, {32.0603, 118.7969}, {39.3434, 117.3616}, {29.5630, 106.5516},
            {30.5728, 104.0668}, {30.5928, 114.3055}, {34.3416, 108.9398}, {31.2990, 120.5853},
            {41.8057, 123.4315}, {36.0671, 120.3826}, {28.2282, 112.9388}, {34.7466, 113.6254},
            {24.4798, 118.0894}, {45.8038, 126.5350}
    };

    private Gazetteer() {
    }

    /**
     * 文本中最先出现的城市（全名或去掉末字"市"的简称）的中心；没有则为 null。
     */
    public static LatLng locate(String text) {
        int best = -1;
        int bestAt = Integer.MAX_VALUE;
        for (int i = 0; i < NAMES.length; i++) {
            int at = text.indexOf(NAMES[i].substring(0, NAMES[i].length() - 1));
            if (at >= 0 && at < bestAt) {
                best = i;
                bestAt = at;
            }
        }
        return best < 0 ? null : new LatLng(CENTRES[best][0], CENTRES[best][1]);
    }

    /**
     * 离该点最近的城市的全名，例如"上海市"。
     */
    public static String nearestCity(double latitude, double longitude) {
        int best = 0;
        double bestD = Double.MAX_VALUE;
        double k = Math.cos(Math.toRadians(latitude));
        for (int i = 0; i < NAMES.length; i++) {
            double dLat = CENTRES[i][0] - latitude;
            double dLng = (CENTRES[i][1] - longitude) * k;
            double d = dLat * dLat + dLng * dLng;
            if (d < bestD) {
                best = i;
                bestD = d;
            }
        }
        return NAMES[best];
    }
}
