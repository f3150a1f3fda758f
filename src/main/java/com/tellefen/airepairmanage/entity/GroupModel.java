/*
 * Parcelable pair of a group id and a group name. The constructor reads group_id and then
 * group_name, the same order writeToParcel writes them. GroupListModel depends on this matching
 * order when it parcels its array of groups.
 */
package com.tellefen.airepairmanage.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：维修组
 */

public class GroupModel implements Parcelable {
    private String group_id;
    private String group_name;

    public GroupModel() {
    }

    public GroupModel(Parcel parcel) {
        group_id = parcel.readString();
        group_name = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(group_id);
        parcel.writeString(group_name);
    }

    /**
     * GroupListModel reads its array with this class's class loader, and this creator is what
     * rebuilds each element.
     */
    public static final Parcelable.Creator<GroupModel> CREATOR = new Creator<GroupModel>() {

        @Override
        public GroupModel[] newArray(int size) {
            return new GroupModel[size];
        }

        @Override
        public GroupModel createFromParcel(Parcel source) {
            return new GroupModel(source);
        }
    };

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }
}
