// Stand-in for the Baidu Location SDK's BDLocation, which no registry serves: the city of one fix.
package com.baidu.location;

public class BDLocation {
    private final String city;

    BDLocation(String city) {
        this.city = city;
    }

    /** 城市全名，例如"上海市"；未要求地址时为 null。 */
    public String getCity() {
        return city;
    }
}
