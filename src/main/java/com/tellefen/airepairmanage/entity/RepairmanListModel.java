/*
 * Response wrapper for the list of repairmen: a code, a message and a list of RepairmanModel.
 * Implementing Parcelable lets it be carried in a Bundle. writeToParcel writes code, msg and the
 * repairmen as a Parcelable array, and the Parcel constructor that CREATOR calls reads them in
 * that same order.
 */
package com.tellefen.airepairmanage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 类描述：维修师傅列表
 */

public class RepairmanListModel implements Parcelable {
    private String code;
    private String msg;
    private List<RepairmanModel> result = new ArrayList<RepairmanModel>();

    public RepairmanListModel() {
    }

    public RepairmanListModel(Parcel parcel) {
        // Reads must follow the write order in writeToParcel exactly. Otherwise code, msg and the
        // array are misassigned.
        code = parcel.readString();
        msg = parcel.readString();
        Parcelable[] pars = parcel.readParcelableArray(RepairmanModel.class.getClassLoader());
        // The restored list is backed by a RepairmanModel[] through Arrays.asList. It keeps its
        // size fixed, and add or remove calls throw UnsupportedOperationException.
        result = Arrays.asList(Arrays.asList(pars).toArray(new RepairmanModel[pars.length]));

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(code);
        parcel.writeString(msg);
        // result must not be null when writing; a null set through setResult causes a
        // NullPointerException here.
        parcel.writeParcelableArray(result.toArray(new RepairmanModel[result.size()]), i);
    }

    public static final Parcelable.Creator<RepairmanListModel> CREATOR = new Creator<RepairmanListModel>() {

        @Override
        public RepairmanListModel[] newArray(int size) {
            return new RepairmanListModel[size];
        }

        @Override
        public RepairmanListModel createFromParcel(Parcel source) {
            return new RepairmanListModel(source);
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

    public List<RepairmanModel> getResult() {
        return result;
    }

    public void setResult(List<RepairmanModel> result) {
        this.result = result;
    }
}
