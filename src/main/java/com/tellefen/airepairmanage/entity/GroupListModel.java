/*
 * Group list response that can also be passed in a Parcel. Writing puts code, then msg, then the
 * groups as a GroupModel array. The Parcel constructor reads them back in that same order and
 * rebuilds the list from the array.
 */
package com.tellefen.airepairmanage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 类描述：维修组列表
 */

public class GroupListModel implements Parcelable {
    private String code;
    private String msg;
    /**
     * Starts as an empty list, so writeToParcel has something to convert when no result was set.
     */
    private List<GroupModel> result = new ArrayList<GroupModel>();

    public GroupListModel() {
    }

    public GroupListModel(Parcel parcel) {
        code = parcel.readString();
        msg = parcel.readString();
        Parcelable[] pars = parcel.readParcelableArray(GroupModel.class.getClassLoader());
        // The elements are copied into a GroupModel[] and wrapped with Arrays.asList. After
        // unparcelling, the list is therefore fixed-size: set works, but add or remove throws
        // UnsupportedOperationException.
        result = Arrays.asList(Arrays.asList(pars).toArray(new GroupModel[pars.length]));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(code);
        parcel.writeString(msg);
        // The flags in i are passed on to each GroupModel's writeToParcel.
        parcel.writeParcelableArray(result.toArray(new GroupModel[result.size()]), i);

    }

    public static final Parcelable.Creator<GroupListModel> CREATOR = new Creator<GroupListModel>() {

        @Override
        public GroupListModel[] newArray(int size) {
            return new GroupListModel[size];
        }

        @Override
        public GroupListModel createFromParcel(Parcel source) {
            return new GroupListModel(source);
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

    public List<GroupModel> getResult() {
        return result;
    }

    public void setResult(List<GroupModel> result) {
        this.result = result;
    }
}
