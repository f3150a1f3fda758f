/*
 * Serializable map point holding a latitude, a longitude, a name and a flag telling whether it has
 * a task. The static pointInfoList is shared by every caller and is filled with five fixed points
 * when the class is first initialized. It is a plain mutable ArrayList, so a change made by one
 * caller is seen by all others.
 */
package com.tellefen.airepairmanage.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PointInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps already-serialized instances readable after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = -1010711775;
    private double latitude;
    private double longitude;
    private String name;
    private boolean isHaveTask;
    public static List<PointInfo> pointInfoList = new ArrayList<PointInfo>();

    public PointInfo(double latitude, double longitude, String name, boolean isHaveTask) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.isHaveTask = isHaveTask;
    }

    static {
        // Points are appended in this order, which is the order seen when iterating. Each
        // constructor call takes latitude first, then longitude.
        pointInfoList.add(new PointInfo(31.22077874555792, 121.47319613139929, "刘彻", true));
        pointInfoList.add(new PointInfo(31.231078745557916, 121.4788961313993, "张三", false));
        pointInfoList.add(new PointInfo(31.241378745557917, 121.48419613139929, "李四", true));
        pointInfoList.add(new PointInfo(31.252678745557915, 121.49549613139929, "王麻子", false));
        pointInfoList.add(new PointInfo(31.264078745557917, 121.49855613139928, "赵个", true));
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsHaveTask() {
        return isHaveTask;
    }

    public void setIsHaveTask(boolean isHaveTask) {
        this.isHaveTask = isHaveTask;
    }
}
