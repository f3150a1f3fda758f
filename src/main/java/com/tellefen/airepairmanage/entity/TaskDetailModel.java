/*
 * Holds one order's full detail as strings plus a list of remarks, and can travel between Android
 * components as a Parcelable. writeToParcel writes the fields in a fixed order and the Parcel
 * constructor reads them back in exactly that order, with the CREATOR hooking that constructor
 * into the framework. The two methods must list the fields in the same order. Any field added to
 * one must be added at the same position in the other, or every later value lands in the wrong
 * field.
 */
package com.tellefen.airepairmanage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 类描述：工单详情
 */

public class TaskDetailModel implements Parcelable {
    private String list_no;
    private String creator;
    private String executor;
    private String create_time;
    private String status;
    private String status_text;
    private String client_name;
    private String client_tel;
    private String client_phone;
    private String client_address;
    private String client_gender;
    private String device;
    private String device_id;
    private String problem;
    private String problem_id;
    private String book_time;
    private List<RemarkBean> remark;

    /**
     * Leaves every field null. An instance built this way serialises nulls, which readString hands
     * back as nulls.
     */
    public TaskDetailModel() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them. For example, list_no is first in both
     * methods, so swapping any two lines here would put one field's value into the other.
     */
    public TaskDetailModel(Parcel parcel) {
        list_no = parcel.readString();
        creator = parcel.readString();
        executor = parcel.readString();
        create_time = parcel.readString();
        status = parcel.readString();
        status_text = parcel.readString();
        client_name = parcel.readString();
        client_tel = parcel.readString();
        client_phone = parcel.readString();
        client_address = parcel.readString();
        client_gender = parcel.readString();
        device = parcel.readString();
        device_id = parcel.readString();
        problem = parcel.readString();
        problem_id = parcel.readString();
        book_time = parcel.readString();
        // Needs RemarkBean.CREATOR to rebuild each element. A null list written by writeTypedList
        // comes back as null rather than an empty list.
        remark = parcel.createTypedArrayList(RemarkBean.CREATOR);
    }

    @Override
    public int describeContents() {
        // Zero tells the framework that the parcel holds no file descriptors, since every field is
        // a string or a typed list.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(list_no);
        parcel.writeString(creator);
        parcel.writeString(executor);
        parcel.writeString(create_time);
        parcel.writeString(status);
        parcel.writeString(status_text);
        parcel.writeString(client_name);
        parcel.writeString(client_tel);
        parcel.writeString(client_phone);
        parcel.writeString(client_address);
        parcel.writeString(client_gender);
        parcel.writeString(device);
        parcel.writeString(device_id);
        parcel.writeString(problem);
        parcel.writeString(problem_id);
        parcel.writeString(book_time);
        // Must stay last, matching the createTypedArrayList call at the end of the constructor.
        parcel.writeTypedList(remark);
    }

    /**
     * Android looks up this exact public static field, named CREATOR, when it unparcels the type.
     * Renaming or removing it breaks passing the object in an Intent.
     */
    public static final Parcelable.Creator<TaskDetailModel> CREATOR = new Creator<TaskDetailModel>() {

        @Override
        public TaskDetailModel[] newArray(int size) {
            return new TaskDetailModel[size];
        }

        @Override
        public TaskDetailModel createFromParcel(Parcel source) {
            return new TaskDetailModel(source);
        }
    };

    public String getList_no() {
        return list_no;
    }

    public String getCreator() {
        return creator;
    }

    public String getExecutor() {
        return executor;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_text() {
        return status_text;
    }

    public String getClient_name() {
        return client_name;
    }

    public String getClient_tel() {
        return client_tel;
    }

    public String getClient_phone() {
        return client_phone;
    }

    public String getClient_address() {
        return client_address;
    }

    public String getClient_gender() {
        return client_gender;
    }

    public String getDevice() {
        return device;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getProblem() {
        return problem;
    }

    public String getProblem_id() {
        return problem_id;
    }

    public String getBook_time() {
        return book_time;
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it show up in this object.
     */
    public List<RemarkBean> getRemark() {
        return remark;
    }
}
