/*
 * Carries the user's chosen search filter between screens as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the seven fields in the same order: the four ints, then period
 * and keywords, then the key list. Adding a field means changing both methods the same way. Ints
 * that are never set stay 0, and strings that are never set stay null.
 */
package com.tellefen.airepairmanage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 类描述：搜索的筛选条件，字段名即提交给服务器的名字
 */

public class ChoiceFilterModel implements Parcelable {
    private int status;
    private int creator_id;
    private int dispatcher_id;
    private int executor_id;
    private String period;
    private String keywords;
    private List<String> key;

    public ChoiceFilterModel() {
    }

    public ChoiceFilterModel(Parcel parcel) {
        status = parcel.readInt();
        creator_id = parcel.readInt();
        dispatcher_id = parcel.readInt();
        executor_id = parcel.readInt();
        period = parcel.readString();
        keywords = parcel.readString();
        // A list that was null when written with writeStringList comes back as null, not as an
        // empty list.
        key = parcel.createStringArrayList();
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no special content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(status);
        parcel.writeInt(creator_id);
        parcel.writeInt(dispatcher_id);
        parcel.writeInt(executor_id);
        parcel.writeString(period);
        parcel.writeString(keywords);
        parcel.writeStringList(key);
    }

    /**
     * Android finds this static CREATOR field by name when it rebuilds the object from a Parcel.
     */
    public static final Parcelable.Creator<ChoiceFilterModel> CREATOR = new Creator<ChoiceFilterModel>() {

        @Override
        public ChoiceFilterModel[] newArray(int size) {
            return new ChoiceFilterModel[size];
        }

        @Override
        public ChoiceFilterModel createFromParcel(Parcel source) {
            return new ChoiceFilterModel(source);
        }
    };

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(int creator_id) {
        this.creator_id = creator_id;
    }

    public int getDispatcher_id() {
        return dispatcher_id;
    }

    public void setDispatcher_id(int dispatcher_id) {
        this.dispatcher_id = dispatcher_id;
    }

    public int getExecutor_id() {
        return executor_id;
    }

    public void setExecutor_id(int executor_id) {
        this.executor_id = executor_id;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * keywords and key have setters but no getters, so within this class they are only written,
     * and they leave the object only through the parcel.
     */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setKey(List<String> key) {
        this.key = key;
    }
}
