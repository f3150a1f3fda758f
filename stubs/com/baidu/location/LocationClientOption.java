// Stand-in for the Baidu Location SDK's LocationClientOption, which no registry serves.
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress;
    int scanSpan;

    /** 坐标照宿主给出的原样交付，不做换算。 */
    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** 用哪些定位源由宿主决定（先 GPS 后网络）。 */
    public void setOpenGps(boolean openGps) {
    }

    /** 定位间隔（毫秒）；小于 1000 只定位一次。 */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
