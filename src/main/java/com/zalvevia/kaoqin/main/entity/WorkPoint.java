/*
 * Check-in point that implements Parcelable so it can be passed between Android components.
 * writeToParcel and the Parcel constructor must handle the eight fields in the same order, because
 * a Parcel carries no field names. CREATOR builds instances through that constructor.
 */
package com.zalvevia.kaoqin.main.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 打卡地址
 */
public class WorkPoint implements Parcelable {
    public Integer id;
    public String point_name;
    public String address;
    public Integer distance;
    public String point_x;
    public String point_y;
    public String point_type;
    public String router_mac_address;

    public WorkPoint() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the Integer fields so that a null id or distance survives the
        // round trip, which writeInt could not do.
        dest.writeValue(id);
        dest.writeString(point_name);
        dest.writeString(address);
        dest.writeValue(distance);
        dest.writeString(point_x);
        dest.writeString(point_y);
        dest.writeString(point_type);
        dest.writeString(router_mac_address);
    }

    /**
     * Android requires this public static field named CREATOR to recreate WorkPoint objects and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<WorkPoint> CREATOR = new Parcelable.Creator<WorkPoint>() {

        @Override
        public WorkPoint createFromParcel(Parcel source) {
            return new WorkPoint(source);
        }

        @Override
        public WorkPoint[] newArray(int size) {
            return new WorkPoint[size];
        }
    };

    public WorkPoint(Parcel parcel) {
        // readValue returns null when null was written, so the cast keeps id nullable.
        id = (Integer) parcel.readValue(Integer.class.getClassLoader());
        point_name = parcel.readString();
        address = parcel.readString();

        // The read order must match writeToParcel exactly: id, point_name, address, distance, then
        // point_x, point_y, point_type and router_mac_address.
        distance = (Integer) parcel.readValue(Integer.class.getClassLoader());
        point_x = parcel.readString();
        point_y = parcel.readString();
        point_type = parcel.readString();
        router_mac_address = parcel.readString();
    }
}
