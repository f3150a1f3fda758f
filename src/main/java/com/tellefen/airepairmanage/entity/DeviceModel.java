/*
 * Parcelable pair of an id and a name, so that a device or fault entry can be passed between
 * screens. The Parcel constructor reads id and then name, the same order in which writeToParcel
 * writes them.
 */
package com.tellefen.airepairmanage.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：设备（或故障）
 */

public class DeviceModel implements Parcelable {
    private String id;
    private String name;

    public DeviceModel() {
    }

    public DeviceModel(Parcel parcel) {
        id = parcel.readString();
        name = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
    }

    /**
     * newArray only allocates an empty array; createFromParcel rebuilds one entry through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<DeviceModel> CREATOR = new Creator<DeviceModel>() {

        @Override
        public DeviceModel[] newArray(int size) {
            return new DeviceModel[size];
        }

        @Override
        public DeviceModel createFromParcel(Parcel source) {
            return new DeviceModel(source);
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
