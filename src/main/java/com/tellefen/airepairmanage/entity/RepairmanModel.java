/*
 * Parcelable repairman entry holding seven strings and a latitude/longitude pair. The strings are
 * written first and lat and lng last, as doubles, and the Parcel constructor must follow exactly
 * that order. There are getters only, so the object is not changed after it is built, apart from
 * being recreated from a parcel.
 */
package com.tellefen.airepairmanage.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：维修师傅，repairman_status为"1"闲置、"2"忙碌、其他离线
 */

public class RepairmanModel implements Parcelable {
    private String user_id;
    private String user_name;
    private String portrait;
    private String accepting;
    private String accepted;
    private String deadline;
    /**
     * Since every value other than "1" or "2" counts as offline, a null or empty status also reads
     * as offline.
     */
    private String repairman_status;
    /**
     * Coordinates are doubles and stay 0.0 when never set.
     */
    private double lat;
    private double lng;

    public RepairmanModel() {
    }

    public RepairmanModel(Parcel parcel) {
        user_id = parcel.readString();
        user_name = parcel.readString();
        portrait = parcel.readString();
        accepting = parcel.readString();
        accepted = parcel.readString();
        deadline = parcel.readString();
        repairman_status = parcel.readString();
        // The doubles are read after all seven strings, lat before lng, matching the order in
        // writeToParcel.
        lat = parcel.readDouble();
        lng = parcel.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(user_id);
        parcel.writeString(user_name);
        parcel.writeString(portrait);
        parcel.writeString(accepting);
        parcel.writeString(accepted);
        parcel.writeString(deadline);
        parcel.writeString(repairman_status);
        parcel.writeDouble(lat);
        parcel.writeDouble(lng);
    }

    /**
     * Android finds this creator by name. newArray only allocates, and createFromParcel rebuilds
     * an entry through the Parcel constructor.
     */
    public static final Parcelable.Creator<RepairmanModel> CREATOR = new Creator<RepairmanModel>() {

        @Override
        public RepairmanModel[] newArray(int size) {
            return new RepairmanModel[size];
        }

        @Override
        public RepairmanModel createFromParcel(Parcel source) {
            return new RepairmanModel(source);
        }
    };

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getAccepting() {
        return accepting;
    }

    public String getAccepted() {
        return accepted;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getRepairman_status() {
        return repairman_status;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
