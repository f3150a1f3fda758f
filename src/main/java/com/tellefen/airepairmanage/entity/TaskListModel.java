/*
 * Response wrapper for the task list: a code, a message and a list of TaskModel, made Parcelable
 * for passing in a Bundle. writeToParcel stores code, msg and then the tasks as an array. CREATOR
 * hands the Parcel to the constructor, which reads them back in that order.
 */
package com.tellefen.airepairmanage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 类描述：任务列表
 */

public class TaskListModel implements Parcelable {
    private String code;
    private String msg;
    private List<TaskModel> result = new ArrayList<TaskModel>();

    public TaskListModel() {
    }

    public TaskListModel(Parcel parcel) {
        // This order must match writeToParcel: code, then msg, then the array.
        code = parcel.readString();
        msg = parcel.readString();
        Parcelable[] pars = parcel.readParcelableArray(TaskModel.class.getClassLoader());
        // The tasks are wrapped by Arrays.asList, so the rebuilt list is fixed-size and rejects
        // add and remove with UnsupportedOperationException.
        result = Arrays.asList(Arrays.asList(pars).toArray(new TaskModel[pars.length]));

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(code);
        parcel.writeString(msg);
        // Fails with NullPointerException if result was set to null.
        parcel.writeParcelableArray(result.toArray(new TaskModel[result.size()]), i);
    }

    public static final Parcelable.Creator<TaskListModel> CREATOR = new Creator<TaskListModel>() {

        @Override
        public TaskListModel[] newArray(int size) {
            return new TaskListModel[size];
        }

        @Override
        public TaskListModel createFromParcel(Parcel source) {
            return new TaskListModel(source);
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

    public List<TaskModel> getResult() {
        return result;
    }

    public void setResult(List<TaskModel> result) {
        this.result = result;
    }
}
