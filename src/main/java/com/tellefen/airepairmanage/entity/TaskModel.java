/*
 * Holds one row of an order list as six strings and is Parcelable so it can be passed between
 * components. writeToParcel and the Parcel constructor handle the fields in one fixed order (id,
 * client name, status text, device, creation time, address). The CREATOR builds instances through
 * that constructor. Any field change must be made at the same position in both methods.
 */
package com.tellefen.airepairmanage.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：工单列表中的一条工单
 */

public class TaskModel implements Parcelable {
    private String id;
    private String client_name;
    private String status_text;
    private String device;
    private String create_time;
    private String client_address;

    public TaskModel() {
    }

    /**
     * Order must match writeToParcel exactly; each readString consumes the next string written
     * there.
     */
    public TaskModel(Parcel parcel) {
        id = parcel.readString();
        client_name = parcel.readString();
        status_text = parcel.readString();
        device = parcel.readString();
        create_time = parcel.readString();
        client_address = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(client_name);
        parcel.writeString(status_text);
        parcel.writeString(device);
        parcel.writeString(create_time);
        parcel.writeString(client_address);
    }

    /**
     * Required by the framework under this exact name to recreate TaskModel instances and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<TaskModel> CREATOR = new Creator<TaskModel>() {

        @Override
        public TaskModel[] newArray(int size) {
            return new TaskModel[size];
        }

        @Override
        public TaskModel createFromParcel(Parcel source) {
            return new TaskModel(source);
        }
    };

    public String getId() {
        return id;
    }

    public String getClient_name() {
        return client_name;
    }

    public String getStatus_text() {
        return status_text;
    }

    public String getDevice() {
        return device;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getClient_address() {
        return client_address;
    }
}
