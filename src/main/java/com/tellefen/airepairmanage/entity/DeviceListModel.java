/*
 * Response wrapper for the device list: a code string, a message and a list of DeviceModel. It is
 * Parcelable so it can travel in a Bundle. writeToParcel writes code, then msg, then the devices
 * as a Parcelable array, and the Parcel constructor, reached through CREATOR, reads them back in
 * that order.
 */
package com.tellefen.airepairmanage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 类描述：我的设备列表
 */

public class DeviceListModel implements Parcelable {
    private String code;
    private String msg;
    private List<DeviceModel> result = new ArrayList<DeviceModel>();

    public DeviceListModel() {
    }

    public DeviceListModel(Parcel parcel) {
        // Fields must be read in exactly the order writeToParcel wrote them, or the values shift
        // into the wrong fields.
        code = parcel.readString();
        msg = parcel.readString();
        Parcelable[] pars = parcel.readParcelableArray(DeviceModel.class.getClassLoader());
        // The array is copied into a DeviceModel[] and wrapped by Arrays.asList, so the restored
        // list is fixed-size: add or remove on it throws UnsupportedOperationException.
        result = Arrays.asList(Arrays.asList(pars).toArray(new DeviceModel[pars.length]));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(code);
        parcel.writeString(msg);
        // result must be non-null here; after setResult(null) this line throws
        // NullPointerException.
        parcel.writeParcelableArray(result.toArray(new DeviceModel[result.size()]), i);

    }

    public static final Parcelable.Creator<DeviceListModel> CREATOR = new Creator<DeviceListModel>() {

        @Override
        public DeviceListModel[] newArray(int size) {
            return new DeviceListModel[size];
        }

        @Override
        public DeviceListModel createFromParcel(Parcel source) {
            return new DeviceListModel(source);
        }
    };

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DeviceModel> getResult() {
        return result;
    }

    public void setResult(List<DeviceModel> result) {
        this.result = result;
    }
}
