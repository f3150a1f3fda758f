/*
 * Response wrapper for the reminder list: a code, a message and a list of RemindModel. It is made
 * Parcelable so it can be passed through a Bundle or Intent. writeToParcel emits code, msg and
 * then the reminders as an array, and CREATOR rebuilds the object through the Parcel constructor,
 * which reads the same three values back.
 */
package com.tellefen.airepairmanage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 类描述：所有提醒的列表
 */

public class RemindListModel implements Parcelable {
    private String code;
    private String msg;
    private List<RemindModel> result = new ArrayList<RemindModel>();

    public RemindListModel() {
    }

    public RemindListModel(Parcel parcel) {
        // The read order has to mirror writeToParcel (code, msg, array); changing one side alone
        // corrupts the result.
        code = parcel.readString();
        msg = parcel.readString();
        Parcelable[] parcs = parcel.readParcelableArray(RemindModel.class.getClassLoader());
        // Arrays.asList yields a fixed-size list, so adding to or removing from a restored result
        // throws UnsupportedOperationException.
        result = Arrays.asList(Arrays.asList(parcs).toArray(new RemindModel[parcs.length]));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(code);
        parcel.writeString(msg);
        // This call needs a non-null result; setResult(null) makes it throw NullPointerException.
        parcel.writeParcelableArray(result.toArray(new RemindModel[result.size()]), i);
    }

    public static final Parcelable.Creator<RemindListModel> CREATOR = new Creator<RemindListModel>() {

        @Override
        public RemindListModel[] newArray(int size) {
            return new RemindListModel[size];
        }

        @Override
        public RemindListModel createFromParcel(Parcel source) {
            return new RemindListModel(source);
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

    public List<RemindModel> getResult() {
        return result;
    }

    public void setResult(List<RemindModel> result) {
        this.result = result;
    }
}
