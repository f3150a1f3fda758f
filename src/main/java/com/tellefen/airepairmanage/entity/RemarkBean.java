/*
 * One remark on a work order, holding the author's name, the creation time and the text. It is
 * Parcelable so that remarks can be passed between screens. writeToParcel and the Parcel
 * constructor both use the order username, create_time, remark, so a change to one needs the same
 * change in the other.
 */
package com.tellefen.airepairmanage.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：工单备注
 */

public class RemarkBean implements Parcelable {
    private String username;
    private String create_time;
    private String remark;

    public RemarkBean() {
    }

    public RemarkBean(Parcel parcel) {
        username = parcel.readString();
        create_time = parcel.readString();
        remark = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(username);
        parcel.writeString(create_time);
        parcel.writeString(remark);
    }

    /**
     * Android finds this creator by its field name. newArray only allocates; createFromParcel
     * fills a new object through the Parcel constructor.
     */
    public static final Parcelable.Creator<RemarkBean> CREATOR = new Creator<RemarkBean>() {

        @Override
        public RemarkBean[] newArray(int size) {
            return new RemarkBean[size];
        }

        @Override
        public RemarkBean createFromParcel(Parcel source) {
            return new RemarkBean(source);
        }
    };

    /**
     * Getters only, so after construction a remark changes only by being rebuilt from a parcel.
     */
    public String getUsername() {
        return username;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getRemark() {
        return remark;
    }
}
