/*
 * Parcelable reminder entry with seven string fields. The Parcel constructor reads them in exactly
 * the order writeToParcel writes them, so both must change together. status is the only field with
 * a setter, so it is the one value a caller can change after the object is built.
 */
package com.tellefen.airepairmanage.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：提醒消息，status为"0"表示未读
 */

public class RemindModel implements Parcelable {
    private String id;
    private String list_id;
    private String portrait;
    /**
     * Stored as a String, so a check against "0" needs equals rather than ==.
     */
    private String status;
    private String repairman;
    private String create_time;
    private String action_text;

    public RemindModel() {
    }

    public RemindModel(Parcel parcel) {
        id = parcel.readString();
        list_id = parcel.readString();
        portrait = parcel.readString();
        status = parcel.readString();
        repairman = parcel.readString();
        create_time = parcel.readString();
        action_text = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(list_id);
        parcel.writeString(portrait);
        parcel.writeString(status);
        parcel.writeString(repairman);
        parcel.writeString(create_time);
        parcel.writeString(action_text);
    }

    /**
     * Android looks up this creator by name. createFromParcel goes through the Parcel constructor,
     * so it depends on the same field order.
     */
    public static final Parcelable.Creator<RemindModel> CREATOR = new Creator<RemindModel>() {

        @Override
        public RemindModel[] newArray(int size) {
            return new RemindModel[size];
        }

        @Override
        public RemindModel createFromParcel(Parcel source) {
            return new RemindModel(source);
        }
    };

    public String getId() {
        return id;
    }

    public String getList_id() {
        return list_id;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Changes only this object in memory; nothing here sends the change anywhere.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getRepairman() {
        return repairman;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getAction_text() {
        return action_text;
    }
}
